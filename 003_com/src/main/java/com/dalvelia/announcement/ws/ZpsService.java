package com.dalvelia.announcement.ws;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

/**
 * <p>Java class for zps_Service complex type.
 * 
 */
@WebServiceClient(name = "ZpsService", targetNamespace = "http://bmi.gv.at/namespace/zps/20120930", wsdlLocation = "file:/C:/Users/example/Desktop/Todesanzeige/zps-1.66.0/zps-interface/zpsAnzeige.wsdl")
public class ZpsService
    extends Service
{

    private final static URL ZPSSERVICE_WSDL_LOCATION;
    private final static WebServiceException ZPSSERVICE_EXCEPTION;
    private final static QName ZPSSERVICE_QNAME = new QName("http://bmi.gv.at/namespace/zps/20120930", "ZpsService");

    static {
        // The URL is built once at class load. A MalformedURLException is kept rather than thrown,
        // so loading the class never fails. The stored exception surfaces only when a constructor
        // without a URL argument runs.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/C:/Users/example/Desktop/Todesanzeige/zps-1.66.0/zps-interface/zpsAnzeige.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        ZPSSERVICE_WSDL_LOCATION = (url);
        ZPSSERVICE_EXCEPTION = (e);
    }

    /**
     * Uses the fixed WSDL location from the static block. Pass a URL to one of the other
     * constructors to load the WSDL from elsewhere.
     */
    public ZpsService() {
        super(__getWsdlLocation(), ZPSSERVICE_QNAME);
    }

    public ZpsService(WebServiceFeature... features) {
        super(__getWsdlLocation(), ZPSSERVICE_QNAME, features);
    }

    /**
     * Skips the stored location and its exception entirely. The service name stays fixed unless
     * the QName overload is used.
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
     *     returns zpsPort
     */
    @WebEndpoint(name = "WebSphere")
    public ZpsPort getWebSphere() {
        // Each call builds a new proxy. The port QName picks which port of the WSDL, and so which
        // endpoint address, the proxy uses. A name absent from the loaded WSDL makes getPort throw
        // WebServiceException. The other getters differ only in that name.
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "WebSphere"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "WebSphere")
    public ZpsPort getWebSphere(WebServiceFeature... features) {
        // The features apply only to this proxy. Features not passed keep their defaults.
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "WebSphere"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "JBoss")
    public ZpsPort getJBoss() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "JBoss"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "JBoss")
    public ZpsPort getJBoss(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "JBoss"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "E")
    public ZpsPort getE() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "E"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "E")
    public ZpsPort getE(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "E"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "T")
    public ZpsPort getT() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "T"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "T")
    public ZpsPort getT(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "T"), ZpsPort.class, features);
    }

    /**
     * 
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "A")
    public ZpsPort getA() {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "A"), ZpsPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns zpsPort
     */
    @WebEndpoint(name = "A")
    public ZpsPort getA(WebServiceFeature... features) {
        return super.getPort(new QName("http://bmi.gv.at/namespace/zps/20120930", "A"), ZpsPort.class, features);
    }

    /**
     * Rethrows the same exception instance stored at class load on every call. A bad fixed
     * location therefore fails each no-URL construction the same way.
     */
    private static URL __getWsdlLocation() {
        if (ZPSSERVICE_EXCEPTION!= null) {
            throw ZPSSERVICE_EXCEPTION;
        }
        return ZPSSERVICE_WSDL_LOCATION;
    }

}
