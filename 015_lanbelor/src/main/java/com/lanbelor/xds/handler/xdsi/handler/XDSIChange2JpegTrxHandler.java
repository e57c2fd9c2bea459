/*
 * Rewrites the request's TransferSyntaxUIDList in the SOAP body so it holds only the rendering
 * prefix plus the configured row count, then re-parses the request so later handlers see the
 * change.
 */
package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.soap.STLSoapUtil;
import com.lanbelor.xds.handler.XdsRetrieveHandler;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//  
//  Attributes:
//  - imageRows
//
public class XDSIChange2JpegTrxHandler extends XdsRetrieveHandler {
	
	protected static final String elgaJPEGTransferSyntax = "1.2.40.0.34.11.4000.9";
	
	/**
	 * Row count appended to the prefix; the 'imageRows' attribute overrides the default 256.
	 */
	private int prows = 256;
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		prows = handler().getAttrValInt("imageRows", 256);
	}

	@Override
	public HandlerTerminationCondition retrieve(XdsTransactionInstance trans) throws SException {
		trans.stl().debug("start XDSIChange2JpegTrxHandler Handler.");
		try {

			Element bodyRoot = trans.data().soapRqBodyRootElem();
			//<ns2:TransferSyntaxUIDList>
			//   <ns2:TransferSyntaxUID>1.2.40.0.34.11.4000.9.128</ns2:TransferSyntaxUID>
			//</ns2:TransferSyntaxUIDList>
			Element el = STLSoapUtil.getSingleElem("urn:ihe:rad:xdsi-b:2009", "TransferSyntaxUIDList", bodyRoot, true, false);
			NodeList nl = el.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "TransferSyntaxUID");
					
			int len = nl.getLength();
			if(len >= 1){
				// With imageRows 512 the first entry becomes '1.2.40.0.34.11.4000.9.512'; an empty
				// list is left empty.
				nl.item(0).setTextContent(elgaJPEGTransferSyntax+ "."+prows);
			}
			
			//remove others (backwards, the NodeList is live):
			for(int i=len-1;i>=1;i--){
				el.removeChild(nl.item(i));
			}

			// Needed so the retrieve parser reflects the edited body rather than the original
			// request.
			trans.renewRetrieveRequestParser();
						
		} catch (Exception e) {
			// Any failure while locating or editing the list is rethrown as a request failure,
			// which ends this handler.
			throw new SException(SExceptionInfoXDS.XDSRequestFailed,
					"Can't change TransferSyntaxUIDList.",
					trans.stl().getActPart().getIdent().toString(), e);
		}

		return HandlerTerminationCondition.CONTINUE;
	}

}
