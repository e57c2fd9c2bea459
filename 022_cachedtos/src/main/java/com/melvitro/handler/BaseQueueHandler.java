package com.melvitro.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLLevel;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DtoDSService;

/**
 * Stores the message of a transaction in the forward queue (the DtoDatasource found above the
 * handler): forward type "HANDLER:" + the registry name of the subclass, forward group from the
 * attribute "forwardGroup" (default the handler's key). With "onlyQueueSuccessAck" (default true)
 * only a transaction with a success response is queued.
 */
public abstract class BaseQueueHandler<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {

	public abstract boolean isSuccessResponse(T trans) throws SException;

	public abstract byte[] dataFile(T trans) throws SException;

	/** sets further values of the entry before it is stored */
	public void enrichFQEntry(T trans, ForwardDto dto) throws SException {
	}

	public abstract STLContent<?> stlContent(T trans) throws SException;

	public abstract void addSubTransactionMarker(T trans, STLContent content) throws SException;

	public abstract String fqHandlerRegistryName();

	@Override
	public HandlerTerminationCondition execute(T trans) throws SException {
		if (handler().getAttrValBool("onlyQueueSuccessAck", true) && !isSuccessResponse(trans)) {
			trans.stl().notice("no success response - message not queued");
			return HandlerTerminationCondition.CONTINUE;
		}
		DtoDSService ds = (DtoDSService) trans.resolveHierarchical(handler(), "no DtoDatasource for the forward queue", "DtoDatasource");
		FQDBAccess db = new FQDBAccess(new DtoConnect(ds, trans.stl()));
		ForwardDto dto = db.createBaseDto();
		dto.setForwardGroup(handler().getAttrVal("forwardGroup", handler().getKey()));
		dto.setForwardType("HANDLER:" + fqHandlerRegistryName());
		dto.setTransactionID(trans.stl().getID().value());
		dto.setDataFile(dataFile(trans));
		enrichFQEntry(trans, dto);
		db.insert(dto);
		STLContent<?> content = stlContent(trans);
		addSubTransactionMarker(trans, content);
		trans.stl().addContent(STLLevel.DEBUG, content);
		trans.stl().info("queued as forward entry " + dto.getPk() + " of group " + dto.getForwardGroup());
		return HandlerTerminationCondition.CONTINUE;
	}
}
