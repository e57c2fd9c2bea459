package com.dalvelia.deathannouncement;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * SOAP-Schnittstelle des ZPS-Dienstes.
 * 
 */
@WebService(name = "zpsPort", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
@XmlSeeAlso({ ObjectFactory.class })
public interface ZpsPort {

    /**
     * Sendet eine Anfrage mit Security-Header an den ZPS-Dienst.
     *
     * @param request
     * @param security
     * @return returns com.dalvelia.deathannouncement.Response
     * @throws ServiceFault
     */
    @WebMethod(action = "http://bmi.gv.at/namespace/zps/20120930/service")
    @WebResult(name = "Response", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", partName = "response")
    public Response service(
            @WebParam(name = "Request", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", partName = "request") Request request,
            @WebParam(name = "Security", targetNamespace = "http://schemas.xmlsoap.org/ws/2002/04/secext", header = true, partName = "security") Security security)
            throws ServiceFault;

}
