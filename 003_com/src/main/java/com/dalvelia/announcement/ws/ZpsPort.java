/*
 * Declares the SOAP endpoint interface with one operation, service, which takes a Request and
 * returns a Response or fails with ServiceFault. The BARE parameter style makes the Request
 * element the whole SOAP body, with no wrapping operation element. The Security element travels
 * separately as a SOAP header in its own namespace.
 */
package com.dalvelia.announcement.ws;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * <p>Service endpoint interface for zpsPort.
 * 
 */
@WebService(name = "zpsPort", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({
	// Lists ObjectFactory so that the JAXB context built for this port also knows the types that
	// the factory registers.
	ObjectFactory.class
})
public interface ZpsPort {


    /**
     * Aufruf um ePersonenstandsunterlagen an zentraler Stelle einzubringen.
     * 
     * @param request
     * @param security
     * @return
     *     returns com.dalvelia.announcement.ws.Response
     * @throws ServiceFault
     */
    @WebMethod(action = "http://bmi.gv.at/namespace/zps/20120930/service")
    @WebResult(name = "Response", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", partName = "response")
    public Response service(
        @WebParam(name = "Request", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", partName = "request")
        Request request,
        @WebParam(name = "Security", targetNamespace = "http://schemas.xmlsoap.org/ws/2002/04/secext", header = true, partName = "security")
        Security security)
        throws ServiceFault
    ;

}
