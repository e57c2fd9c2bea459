/*
 * Builds JAX-WS client proxies for a remote SOAP service whose ports all implement ZpsPort. A
 * fixed WSDL location is parsed once when the class loads. A parse failure is stored instead of
 * thrown, and is rethrown only by the constructors that use that default location. Each getter
 * then asks the inherited Service for a proxy bound to one named port, with or without extra
 * features.
 */
package com.dalvelia.deathannouncement;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ZpsService", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", wsdlLocation = "file:/C:/Users/Jan%20Beispiel/Desktop/Todesanzeige/zpsAnzeige.wsdl")
public class ZpsService
    extends Service
{

    /**
     * Null exactly when parsing the fixed URL string failed; in that case ZPSSERVICE_EXCEPTION
     * holds the failure instead.
     */
    private final static URL ZPSSERVICE_WSDL_LOCATION;
    private final static WebServiceException ZPSSERVICE_EXCEPTION;
    /**
     * Used by the constructors that take no service name; the two constructors taking a QName pass
     * their caller's name instead.
     */
    private final static QName ZPSSERVICE_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ZpsService");

    static {
        // Locals collect the outcome so each final static field is assigned exactly once,
        // whichever branch runs.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/C:/Users/Jan%20Beispiel/Desktop/Todesanzeige/zpsAnzeige.wsdl");
        } catch (MalformedURLException ex) {
            // Throwing here would fail class initialisation and make even the constructors that
            // supply their own URL unusable, so the error is only stored.
            e = new WebServiceException(ex);
        }
        ZPSSERVICE_WSDL_LOCATION = url;
        ZPSSERVICE_EXCEPTION = e;
    }

    /**
     * Depends on the default location, so it throws the stored WebServiceException if that URL
     * could not be parsed.
     */
    public ZpsService() {
        super(__getWsdlLocation(), ZPSSERVICE_QNAME);
    }

    public ZpsService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ZPSSERVICE_QNAME, features);
    }

    /**
     * Skips the stored default location and its error entirely; only the service name stays fixed.
     */
    public ZpsService(URL wsdlLocation) {
        super(wsdlLocation, ZPSSERVICE_QNAME);
    }

    public ZpsService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, ZPSSERVICE_QNAME, features);
    }

    public ZpsService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ZpsService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "WebSphere")
    public ZpsPort getWebSphere() {
        // The port QName reuses the service namespace, and its local part picks the port from the
        // WSDL description. Every getter pair differs only in that local part and in whether
        // features are passed.
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "WebSphere"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "WebSphere")
    public ZpsPort getWebSphere(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "WebSphere"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "JBoss")
    public ZpsPort getJBoss() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "JBoss"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "JBoss")
    public ZpsPort getJBoss(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "JBoss"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "E")
    public ZpsPort getE() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "E"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "E")
    public ZpsPort getE(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "E"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "T")
    public ZpsPort getT() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "T"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "T")
    public ZpsPort getT(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "T"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "A")
    public ZpsPort getA() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "A"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     * @return
     *     returns ZpsPort
     */
    @WebEndpoint(name = "A")
    public ZpsPort getA(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "A"), ZpsPort.class, features);
    }

    /**
     * Returns the default WSDL location, or throws the error captured during class loading; only
     * the two constructors without a URL argument call it.
     */
    private static URL __getWsdlLocation() {
        if (ZPSSERVICE_EXCEPTION!= null) {
            throw ZPSSERVICE_EXCEPTION;
        }
        return ZPSSERVICE_WSDL_LOCATION;
    }

}
