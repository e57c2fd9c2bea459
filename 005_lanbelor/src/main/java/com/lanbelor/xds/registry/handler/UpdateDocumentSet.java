/*
 * Handles a document-set update request for the registry. The request body is passed to
 * EbxmlRequest.onMessage, which fills an IDMapHandl. Any IDs recorded in that map are then
 * replaced in the request body, and a registry success response is set. An exception from
 * onMessage propagates, so no success response is built in that case.
 */
package com.lanbelor.xds.registry.handler;

import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.impl.misc.ebxml.UIDTool;
import com.lanbelor.xds.impl.misc.ebxml.request.EbxmlRequest;
import com.lanbelor.xds.impl.misc.sq.ebxml.IDMapHandl;
import com.lanbelor.xds.impl.misc.sq.ebxml.SqlRows;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.handler.XDSSoapHandler;

import org.w3c.dom.Element;

public class UpdateDocumentSet
	extends XDSSoapHandler
{
	@Override
	protected STLActor _getActor() {
		return STLActor.XdsRegistry;
	}

	@Override
	protected int _getDefaultTransationTimeoutSec() {
		// Unlike the stored-query handler's -1, this handler reports 25 as its default timeout in
		// seconds.
		return 25;
	}


	@Override
	protected HandlerTerminationCondition _executeSOAP( XdsTransactionInstance trans, IdentC ident)
			throws Exception
	{

		Element requestBody = trans.data().soapRqBodyRootElem();

		EbxmlRequest req = new EbxmlRequest();
		IDMapHandl idmapHandl = new IDMapHandl();
		req.onMessage(requestBody, idmapHandl, ident, null, false, trans.data().soapActionRqStr(), null, new SqlRows() );

		// The ID replacement must follow onMessage, because idMap is filled by that call; an empty
		// map skips it.
		if (idmapHandl.idMap.size()>0) {
			new UIDTool().replaceIDs( requestBody, idmapHandl.idMap, trans.stl());
		}

		// build the rsp
		Element rspElem = new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans);

		trans.data().createSetSoapRsp(rspElem, trans.stl());

		return HandlerTerminationCondition.CONTINUE;
	}
}
