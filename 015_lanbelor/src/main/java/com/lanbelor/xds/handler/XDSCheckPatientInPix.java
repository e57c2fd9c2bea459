/*
 * Verifies that the patient named in an XDS request is known to the patient identity service
 * before later handlers run. The patient ID is read through the request parser for the current
 * SOAP action and converted to a PID. It is then looked up with either a PDQ query or a PIX
 * identifier query, chosen by the handler's usePdq attribute. An unknown patient ends the handler
 * with an IHE_XDSUnknownPatientId error; otherwise it returns CONTINUE.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIDCX;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.w3c.dom.Element;

public class XDSCheckPatientInPix extends XdsHandler
{
	@Override
	public final HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException
	{	trans.stl().debug("start to check if patient exists in PIX for action :"+trans.data().soapActionRqStr());
		XdsParser parser=trans.rqParserForAction();
		String xdsPatientID=parser.getPatientID(null);
		trans.stl().debug("xdsPatientID to check is :"+xdsPatientID);
		PatIdImpl pid=trans.toPID(xdsPatientID);
		// usePdq defaults to false, so the PIX branch runs unless the attribute is set to true.
		if (handler().getAttrValBool("usePdq",false)==true)
		{	
			// The algorithm name comes from the pdqAlgorithm attribute, with QARA as the default.
			// Enum.valueOf throws IllegalArgumentException for a name that is not a PDQAlgorithm
			// constant.
			PdqV3ClientResource.PDQAlgorithm pdqa=PdqV3ClientResource.PDQAlgorithm.valueOf(handler().getAttrVal("pdqAlgorithm","QARA"));
			trans.stl().debug("use PDQuery '"+trans.serviceXds().pdqClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient using PDQAlgorithm."+pdqa);
			PdqResponse rsp=trans.serviceXds().pdqClientResourceNN().queryPdq(pid, null, trans.stl(),null,pdqa);
			// The existence check's SException is wrapped so that the outer exception carries
			// IHE_XDSUnknownPatientId and the original exception's info.
			try
			{	trans.serviceXds().pdqClientResourceNN().checkPatientExists(rsp,pid,true);
			} catch (SException ex)
			{	throw new InternalExternalException(new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId,"the PID '"+(PatIDCX)pid+"' does not exist in the PIX manager :"+trans.serviceXds().pdqClientResourceNN().wse(),handler().buildCfgHierarchyInfo(),ex),ex.getInfo());
			}
		} else {
			// The security assertion elements for the PIX endpoint are taken from the transaction
			// and sent with the identifier query.
			Element[] assertions=SusiSoapSecurityTransaction.assertionElements4WSE(trans.serviceXds().pixClientResourceNN().wse(), trans);
			PixQueryRsp rsp=trans.serviceXds().pixClientResourceNN().queryForIdentfiers(pid, null, trans.stl(),assertions);
			if (rsp.patientExists()==false) throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId,"the PID '"+(PatIDCX)pid+"' does not exist in the PIX manager :"+trans.serviceXds().pixClientResourceNN().wse(),handler().buildCfgHierarchyInfo());
		}
		return HandlerTerminationCondition.CONTINUE;
	}

}
