/*
 * Stand-in for the JAX-WS port type generated from the WSDL of the UPI's SPID query service, which
 * no package registry serves (see README, "Stand-ins"): the one operation 038_client calls, an
 * eCH-0214 request answered by an eCH-0214 response (document/literal, the elements as the body).
 * Its WSDL: 038_client's com/lanbelor/upi/client/wsdl/SpidQueryService.wsdl.
 */
package ch.admin.zas.wupispid.ws.queryservice._1;

import ch.ech.xmlns.ech_0214._1.Request;
import ch.ech.xmlns.ech_0214._1.Response;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Action;

@WebService(name = "SpidQueryServicePortTypeV1", targetNamespace = SpidQueryService.NAMESPACE)
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({ ch.ech.xmlns.ech_0214._1.ObjectFactory.class, ch.ech.xmlns.ech_0058._5.ObjectFactory.class })
public interface SpidQueryServicePortTypeV1 {

	@WebMethod(action = SpidQueryService.NAMESPACE + "/querySpid")
	@WebResult(name = "response", targetNamespace = "http://www.ech.ch/xmlns/eCH-0214/1", partName = "response")
	@Action(input = SpidQueryService.NAMESPACE + "/querySpid", output = SpidQueryService.NAMESPACE + "/querySpidResponse")
	Response querySpid(@WebParam(name = "request", targetNamespace = "http://www.ech.ch/xmlns/eCH-0214/1", partName = "request") Request request);
}
