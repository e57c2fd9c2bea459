package com.lanbelor.susi.http.hapi;

import ca.uhn.fhir.rest.server.ApacheProxyAddressStrategy;
import ca.uhn.fhir.rest.server.RestfulServer;
import ca.uhn.fhir.rest.server.interceptor.CorsInterceptor;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.COBMatcher;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.core.service.SUSIServiceWatcher;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.http.SusiHttpServer;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.web.cors.CorsConfiguration;

/**
 * HAPI FHIR server that wraps every request in SUSI transaction logging, an optional concurrency
 * limit and a read lock held against configuration reloads. It registers as a SUSIServiceWatcher
 * so that unloaded and reloaded can block and release requests.
 */
public class SusiHapiHttpServer extends RestfulServer implements SUSIServiceWatcher {

    private static final long serialVersionUID = 1L;
    private String cfgTarget;
    /*
     * The init parameter susiJoinPath selects the SUSI services handled by this
     * servlet: the part before the first comma is the service path, an optional
     * part after it is a filter for the matching child services. Without
     * susiJoinPath the servlet name is used to look up a single service.
     *
     * The init parameter SUSI_CS (mandatory) names the code system holding the
     * SUSI configuration.
     */
    protected String susiJoinPath, susiJoinPathFilter;
    protected SusiCfg susi;
    protected List<SusiHttpService> services = null;
    /**
     * Null until initService reads the first service. Afterwards it holds the value of the last
     * service read.
     */
    private Boolean stopMatchFilter = null;

    /**
     * Requests share the read lock. The write lock is held from unloaded until reloaded, so
     * requests wait while the configuration is replaced. Non-fair mode.
     */
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);

    /**
     * Stays null when maxConcurrentMessages is missing, zero or negative, and requests are then
     * not limited.
     */
    protected Semaphore semaphore = null;
    protected Integer maxConcurrentMessages = null;

    /**
     * Number of waiting requests allowed once all permits are taken. The service attribute
     * defaults to 100.
     */
    protected Integer maxBlockingMessages = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
        STL l = null;

        try {
            l = SusiServiceImpl.coreStl(this.getClass(), STLAction.Action_InitServletService);
            super.init(config);
            SusiCfgImpl.addWatcher(this);
            String urlPattern = getServletConfig().getInitParameter("susiURLPattern");

            // Example: context path "/fhir" and susiURLPattern "r4/" give "/fhir/r4/", trimmed
            // below to "/fhir/r4". A pattern of "\"\"" or "nix" counts as empty and gives "/fhir".
            // Without the parameter, the servlet name is appended.
            cfgTarget = getServletContext().getContextPath() + "/"
                    + (urlPattern != null ? (urlPattern.equals("\"\"") || urlPattern.equals("nix") ? "" : urlPattern)
                    : getServletName());
            // Only one trailing slash is removed.
            if (cfgTarget.endsWith("/")) // Remove the last slash if exist
                cfgTarget = cfgTarget.substring(0, cfgTarget.length() - 1);
            l.debug("Init servlet '" + getServletName() + "' with cfgTarget '" + cfgTarget + "', urlPattern is '"
                    + urlPattern + "'");
            initService(l, false);
        } catch (RuntimeException e) {
            logStartError(e, l, config);
            throw e;
        } catch (Throwable e) {
            logStartError(e, l, config);
        } finally {
            // The log is committed on success and failure alike.
            if (l != null)
                l.commitCatched();
        }
    }

    /**
     * This method overrides the doDelete method of the HttpServlet class to handle
     * delete requests.
     *
     * @param request  the HttpServletRequest object representing the incoming
     *                 request.
     * @param response the HttpServletResponse object representing the response to
     *                 be sent back.
     * @throws ServletException if the request cannot be handled.
     * @throws IOException      if there is an I/O error while processing the
     *                          request.
     */
    @Override
    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Delegate to the handleTransaction method to handle the request
        handleTransaction(request, response, "doDelete");
    }

    /**
     * This method overrides the doGet method of the HttpServlet class to handle
     * incoming HTTP GET requests.
     *
     * @param request  the HttpServletRequest object that contains the request the
     *                 client has made of the servlet.
     * @param response the HttpServletResponse object that contains the response the
     *                 servlet sends to the client.
     * @throws ServletException if the request could not be handled.
     * @throws IOException      if an input or output error is detected when the
     *                          servlet handles the GET request.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Call the handleTransaction method to handle the transaction
        handleTransaction(request, response, "doGet");
    }

    /**
     * This method is responsible for handling HTTP OPTIONS requests.
     *
     * @param request  the HttpServletRequest object representing the HTTP request
     *                 from the client.
     * @param response the HttpServletResponse object representing the HTTP response
     *                 to the client.
     * @throws ServletException if the server encounters an error during request
     *                          processing.
     * @throws IOException      if an I/O error occurs during request or response
     *                          processing.
     */
    @Override
    protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Delegate the request handling to the handleTransaction method
        handleTransaction(request, response, "doOptions");
    }

    /**
     * Handles HTTP POST requests.
     *
     * @param request  the HttpServletRequest object containing the client's request
     * @param response the HttpServletResponse object containing the server's
     *                 response
     * @throws ServletException if the request could not be handled by the servlet
     * @throws IOException      if the request could not be handled by the servlet
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Call the handleTransaction method to handle the request
        handleTransaction(request, response, "doPost");
    }

    /**
     * Handles PUT requests by delegating to the handleTransaction() method.
     *
     * @param request  the HttpServletRequest object containing the client's
     *                 request.
     * @param response the HttpServletResponse object containing the server's
     *                 response.
     * @throws ServletException if the request could not be handled.
     * @throws IOException      if the response could not be sent.
     */
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        handleTransaction(request, response, "doPut");
    }

    /**
     * This method handles the HTTP transaction and calls the appropriate service
     * method based on the HTTP method.
     *
     * @param request  the HTTP request
     * @param response the HTTP response
     * @param what     the HTTP method
     * @throws ServletException if a servlet related error occurs
     * @throws IOException      if an I/O related error occurs
     */
    private void handleTransaction(HttpServletRequest request, HttpServletResponse response, String what) throws ServletException, IOException {
        STLSoap l = null;
        try {
            // A failure here has no logger yet, so the error is printed instead of logged.
            l = getSTL(new STLAction(what), request);
        } catch (Throwable e) {
            throw logAndGetError4Throw(
                    new SException(SExceptionInfo.UnableToInstantiateSTL, "" + request.getRequestURL(), e), l);
        }
        // Exposes the logger to code running further down the request.
        request.setAttribute("STL", l);
        boolean semLocked = false, readLocked = false;
        Semaphore sem = semaphore;
        SusiHttpTransactionData data = null;
        SusiHttpService service = null;
        try {
            if (sem != null) {
                // Only checked when every permit is taken. Example: with maxConcurrentMessages 10
                // and maxBlockingMessages 100, 10 requests running and 101 queued, the next
                // request is rejected. With 100 queued, it still joins the queue. getQueueLength
                // is an estimate, so the bound is approximate.
                if (sem.availablePermits() < 1) {
                    int qLen = sem.getQueueLength();
                    l.notice("NO more available permits from the semaphore for concurrent processing - queueLength: "
                            + qLen + ", maxConcurrentMessages :" + maxConcurrentMessages);
                    if (qLen > maxBlockingMessages)
                        throw new SException(SExceptionInfo.MaxNumberOfBlockingMessagesExceeded,
                                "maxConcurrentMessages :" + maxConcurrentMessages + ", maxBlockingMessages :"
                                        + maxBlockingMessages + ", queueLength :" + qLen,
                                "" + request.getRequestURL());
                    // else will be waiting now...
                }

                sem.acquire();
                semLocked = true;
            }

            readLocked = true;
            // Blocks while a reload holds the write lock.
            lock.readLock().lock();
            l.startPart(this.getClass(), what);

            data = new SusiHttpTransactionData(SusiHttpTransactionData.SusiHttpSoapVersion.HTTP,
                    SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, request, response);
            // Request content is recorded in the log before dispatching.
            data.httpRqContent(l.addHttpRequest(request, null));

            service = SusiHttpServer.getService(data, l, services, stopMatchFilter, cfgTarget, getServletName(),
                    this.getClass());
            // Downstream code reads the chosen service from this attribute.
            request.setAttribute("SUSIServiceCfg", service);
            SusiUtil.appendTokenAttributes(request, l);
            // The names compared here must match the strings passed by the do methods above. Any
            // other value ends as an unexpected-error ServletException.
            if (what.equals("doDelete")) {
                super.doDelete(request, response);
            } else if (what.equals("doGet")) {
                super.doGet(request, response);
            } else if (what.equals("doPut")) {
                super.doPut(request, response);
            } else if (what.equals("doPost")) {
                super.doPost(request, response);
            } else if (what.equals("doOptions")) {
                super.doOptions(request, response);
            } else {
                throw new ServletException("unknown method :" + what);
            }
        } catch (Throwable e) {
            // SExceptions are logged unchanged. Anything else is first wrapped with the request
            // URL.
            if (e instanceof SException) {
                throw logAndGetError4Throw(e, l);
            }
            throw logAndGetError4Throw(new SException(SExceptionInfoSoap.UnexpectedErrorWhileHandlingHttpPostCall,
                    e.getMessage(), "" + request.getRequestURL(), e), l);
        } finally {
            // Guarded by the flags, so a failure before the semaphore or lock step leaves them
            // untouched.
            if (sem != null && semLocked)
                sem.release();

            if (readLocked)
                lock.readLock().unlock();


            // Runs on every path, so each request closes and commits its log part.
            l.stopActPart();
            l.commitCatched();
        }
    }

    /**
     * Loads the services this servlet serves from the SUSI_CS code system. On first start it
     * returns early with services unset when the code system does not exist or a direct lookup
     * finds nothing, and getSTL then rejects every request. Called with reload true from reloaded.
     */
    @SuppressWarnings("deprecation")
	protected void initService(STL l, boolean reload) throws ServletException {
        try {
            l.trace("start to init COB ClassModel");
            // Get the SUSI_CS parameter from web.xml
            String susiCS = getServletConfig().getServletContext().getInitParameter("SUSI_CS");
            l.debug("SUSI_CS initParam is :" + susiCS);
            if (susiCS == null || susiCS.trim().length() == 0)
                throw new ServletException("Unable to find mandatory SUSI_CS as initParam in web.xml");
            // Check for CSImpl param
            String csImpl = getServletConfig().getServletContext().getInitParameter("CS_IMPL");
            l.debug("csImpl initParam is :" + csImpl);
            if (csImpl != null && susiCS.trim().length() > 0) {
                l.debug("register SUSI_CS '" + susiCS + "' with CS_IMPL :" + csImpl);
                new CodeSystemDef(susiCS, csImpl);
            }
            l.trace("init the SUSICfgAccess for CS :" + susiCS);
            if (!CSStoreImpl.instance().exists(susiCS)) {
                l.notice("init the SUSICfgAccess for CS :" + susiCS + " - does not exist - do not init services");
                return;
            }
            susi = (SusiCfg) new SUSICfgAccess(susiCS).cs();
            // Get the susiJoinPath parameter
            String[] filter;
            susiJoinPath = getServletConfig().getInitParameter("susiJoinPath");
            l.trace("susiJoinPath initParam is :" + susiJoinPath + " - servlet name is :"
                    + getServletConfig().getServletName());
            if (susiJoinPath != null) {// calculate susi service instances configurations
                l.debug("init SusiHapiHttpServer '" + getServletName() + "' with susiJoinPath :" + susiJoinPath);
                // Example: "root/fhir,active" gives path "root/fhir" and filter "active". Text
                // after a second comma is dropped.
                filter = susiJoinPath.split(",");
                susiJoinPath = filter[0];
                susiJoinPathFilter = filter.length > 1 ? filter[1] : null;
                l.trace("calling COBMatcher with :" + susiJoinPath + "(" + susiJoinPathFilter + ")");
                List<SusiHttpService> found = new COBMatcher(susiJoinPath, susiJoinPathFilter).getMatchingChilds(susi);
                // Elements are removed while iterating by index. The i-- after a removal keeps the
                // next element from being skipped.
                for (int i = 0; i < found.size(); i++) {
                    SusiService s = found.get(i);
                    if (!s.isActive()) {
                        l.trace("service " + s.buildCfgHierarchyInfo() + " is not active - remove for servlet :"
                                + getServletName());
                        found.remove(i);
                        i--;
                        continue;
                    }
                    // wrap services that are no SusiHttpService
                    if (!(s instanceof SusiHttpService)) {
                        SusiHttpService sht = new SusiHttpService();
                        sht.setAttributes(s.getAttributes());
                        sht.setChilds(s.getChilds());
                        sht.afterInitCS();
                        found.set(i, sht);
                    }

                }
                services = found;
            } else {
                susiJoinPath = getServletName();
                l.trace("susiJoinPath initParam is null - use servletName as direct service access:" + susiJoinPath);
                // A configured object of another type fails the cast and ends init with a
                // ServletException.
                SusiHttpService service = (SusiHttpService) susi.filter().findObject(susiJoinPath, false);
                if (service == null) {
                    l.warn("SusiService '" + susiJoinPath + "' not found - unable to start - servlet name is :"
                            + getServletConfig().getServletName());
                    return;
                }
                services = new ArrayList<>();
                services.add(service);
            }

            SusiService serv = getFirstService();

            if (serv != null) {
                // The logger takes the device, actor and key of the first service.
                l.reInit(null, serv.stlFac().getDevice(), serv.stlFac().getActor(),
                        new STLActorInstance(serv.getKey()), null, STLType.Backend);
                l.relogErrorCallBackContents();
                if (reload)
                    l.addProp("avoidReInit", "true");
            }

            // These settings apply per servlet but are configured per service. The last service
            // wins, and differing values are only logged. A missing maxConcurrentMessages reads as
            // -1. The fields are not reset on reload, so comparisons also include values from the
            // previous load.
            for (SusiHttpService s : services) {
                l.debug("found potential service instance :" + s.getKey());
                // nothing else starts the services behind a servlet: the first servlet to load one starts it
                if (!s.started())
                    s.startMainService(l);
                // test for config settings for potentialServices
                boolean b = s.getAttrValBool("stopMatchFilter", false);
                if (stopMatchFilter != null && stopMatchFilter != b)
                    l.notice("Differnt stopMatchFilter configured for potential service pool - service :" + s.getKey());
                stopMatchFilter = b;

                int maxC = s.getAttrValInt("maxConcurrentMessages", -1);
                if (maxConcurrentMessages != null && maxConcurrentMessages != maxC)
                    l.notice("Differnt maxConcurrentMessages configured for potential service pool - service :"
                            + s.getKey());
                maxConcurrentMessages = maxC;

                int maxB = s.getAttrValInt("maxBlockingMessages", 100);
                if (maxBlockingMessages != null && maxBlockingMessages != maxB)
                    l.notice("Differnt maxBlockingMessages configured for potential service pool - service :"
                            + s.getKey());
                maxBlockingMessages = maxB;
            }


            // Zero or negative means no limit and no semaphore.
            if (maxConcurrentMessages != null && maxConcurrentMessages > 0)
                semaphore = new Semaphore(maxConcurrentMessages, false);
            else
                semaphore = null;

            l.info("init SusiHapiHttpServer '" + getServletName() + "' with susiJoinPath '" + susiJoinPath
                    + (susiJoinPathFilter != null ? "," + susiJoinPathFilter : "") + "' done - found :"
                    + services.size() + " service instances, stopMatchFilter :" + stopMatchFilter
                    + ", maxConcurrentMessages:" + maxConcurrentMessages + ", maxBlockingMessages :"
                    + maxBlockingMessages);
            // An empty list is not an error; getSTL then uses the core logger.
            if (services.size() == 0)
                l.notice("NO service found for CS :" + susiCS + ", with susiJoinPath '" + susiJoinPath
                        + (susiJoinPathFilter != null ? "," + susiJoinPathFilter : "") + " - servlet name is :"
                        + getServletConfig().getServletName());
        } catch (Throwable e) {
            l.alert("Unable to init servlet '" + getServletName() + "' :" + e.getMessage(), e);
            throw new ServletException(e);
        }
    }

    /**
     * Always throws a ServletException after reporting the failure to SusiCfgImpl, so callers
     * never continue past it.
     */
    protected void logStartError(Throwable e, STL l, ServletConfig config) throws ServletException {
        if (l == null)
            l = new STLSysOut();
        l.alert("Unable to init SUSI service for servlet name '" + config.getServletName() + "'", e);


        SusiCfgImpl.startupFailed(e, l);
        throw new ServletException("Unable to load Spirit SUSI service for servlet name '" + config.getServletName()
                + "'" + e.getMessage(), e);
    }

    public SusiHttpService getFirstService() {
        if (services != null && services.size() > 0)
            return services.get(0);
        return null;
    }

    @Override
    public void reloaded(STL l) {
        try {
            l.debug("received reload for SusiHapiHttpServer '" + getServletName() + "' - reInitServices and unlock");
            initService(l, true);
            l.trace("unlock SusiHapiHttpServer '" + getServletName() + "'");
        } catch (ServletException e) {
            l.error("Error reloading SusiHapiHttpServer '" + getServletName() + "' :" + e.getMessage(), e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void unloaded(STL l) {
        l.debug("received unloaded for SusiHapiHttpServer '" + getServletName() + "' - lock service");
        // Waits for running requests to drop their read locks, then holds new requests off until
        // reloaded.
        lock.writeLock().lock();
    }

    // start with HTTP context information...
    protected STLSoap getSTL(STLAction action, HttpServletRequest httpRq) throws ServletException {
        // Null means initService never finished or returned early.
        if (services == null)
            throw new ServletException("SusiHapiHttpServer with susiJoinPath :" + susiJoinPath + "/"
                    + susiJoinPathFilter + " is NOT initialized");
        STLSoap stl;
        if (services.size() == 0) {
            stl = SusiHttpService.coreStlSoap(this.getClass(), action != null ? action : STLAction.Action_HttpRequest);
        } else
            stl = services.get(0)
                    .stlInstance(action != null ? action : new STLAction("httpRequest", susiJoinPath));
        // add http header props
        setHttpSTLProps(httpRq, stl);
        return stl;

    }

    /**
     * Example: transportID "t1" and messageID "m1" give contextRefID "t1". With no transportID
     * header, it is "m1". An empty transportID header sets neither. Empty values are ignored
     * throughout.
     */
    private static void setHttpSTLProps(HttpServletRequest httpRq, STL stl) {
        String contextID = httpRq.getHeader("contextID");
        String transportID = httpRq.getHeader("transportID");
        String messageID = httpRq.getHeader("messageID");
        if (contextID != null && contextID.length() > 0) {
            stl.debug("SusiHttpServer set received contextID :" + contextID + ", from http header");
            stl.contextID(contextID);
        }
        if (messageID != null && transportID == null && messageID.length() > 0) {
            stl.debug("SusiHttpServer set received messageID :" + messageID + ", from http header as contextRefID");
            stl.contextRefID(messageID);
        }
        if (transportID != null && transportID.length() > 0) {
            stl.debug("SusiHttpServer set received transportID :" + transportID + ", from http header as contextRefID");
            stl.contextRefID(transportID);
        }

    }

    /**
     * Logs the exception and returns a ServletException to be thrown by the caller.
     *
     * @param e   the exception to be logged.
     * @param stl the SOAP logger to be used.
     * @return a ServletException to be thrown.
     */
    public ServletException logAndGetError4Throw(SException e, STLSoap stl) {
        if (stl != null) {
            e.log(stl);
        } else {
            e.printStackTrace();
        }
        return handleError(e);
    }

    /**
     * Logs the given exception and returns a {@link ServletException} for the
     * caller to throw.
     *
     * @param e   the exception to be logged
     * @param stl the {@link STLSoap} instance to use for logging
     * @return a {@link ServletException} for the given exception
     */
    public ServletException logAndGetError4Throw(Throwable e, STLSoap stl) {
        // For anything but an SException, stl must not be null.
        if (e instanceof SException) {
            return logAndGetError4Throw((SException) e, stl);
        }

        stl.error(e);
        return handleError(e);
    }

    /**
     * Handles an exception by returning a ServletException. Outside production the
     * exception is passed on, otherwise a generic error without details is returned.
     *
     * @param e The exception to handle.
     * @return A ServletException.
     */
    private ServletException handleError(Throwable e) {
        // A null configuration counts as production. Outside production the original exception is
        // returned. In production the message is generic and the stack trace is a single
        // placeholder frame, so no internal detail travels with the exception.
        if (susi != null && !susi.isProduction()) {
            if (e instanceof ServletException) {
                return (ServletException) e;
            }

            return new ServletException(e);
        }

        ServletException ee = new ServletException("An error occurred while processing the request");
        ee.setStackTrace(new StackTraceElement[]{new StackTraceElement("ErrorOccured", "processing", "the request", -1)});
        return ee;
    }

    /**
     * Returns the SusiCfg object loaded for this servlet.
     *
     * @return the SusiCfg object, or null if not initialized.
     */
    protected SusiCfg getSusiCfg() {
        return susi;
    }

    /**
     * This method is used to initialize the server with the necessary
     * configurations.
     *
     * @throws ServletException if an error occurs while initializing the servlet.
     */
    public void initialize() throws ServletException {
        // Set the server address strategy to use the Apache proxy for HTTPS requests
        setServerAddressStrategy(ApacheProxyAddressStrategy.forHttps());

        // Configure CORS (Cross-Origin Resource Sharing) settings
        CorsConfiguration config = new CorsConfiguration();
        config.addAllowedHeader("x-fhir-starter");
        config.addAllowedHeader("Origin");
        config.addAllowedHeader("Accept");
        config.addAllowedHeader("X-Requested-With");
        config.addAllowedHeader("Content-Type");
        config.addAllowedHeader("Access-Control-Request-Method");
        config.addAllowedHeader("Access-Control-Request-Headers");
        config.addAllowedHeader("X-Requested-With");
        config.addAllowedHeader("Content-Type");

        // the origins that may send credentialed requests: the context-param corsAllowedOrigins (comma separated), none without it
        String allowedOrigins = getServletContext().getInitParameter("corsAllowedOrigins");
        if (allowedOrigins != null)
            config.setAllowedOrigins(Arrays.asList(allowedOrigins.trim().split("\\s*,\\s*")));

        config.addExposedHeader("Location");
        config.addExposedHeader("Content-Location");
        // Browsers may cache a preflight result for 300 seconds.
        config.setMaxAge(300L);
        config.setAllowCredentials(true);
        config.setAllowedMethods(Arrays.asList("GET", "POST", "PUT", "DELETE", "OPTIONS", "PATCH"));

        // Register the CORS interceptor with the server
        CorsInterceptor interceptor = new CorsInterceptor(config);
        this.registerInterceptor(interceptor);
    }
}
