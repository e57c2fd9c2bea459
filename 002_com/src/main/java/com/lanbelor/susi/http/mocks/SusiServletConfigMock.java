/*
 * Stands in for a ServletConfig that serves a servlet name, an optional "susiURLPattern" init
 * parameter and a ServletContext. That context's only init parameter is "SUSI_CS".
 * getServletContext builds a new anonymous context on each call. The context's init-parameter
 * lookups print the name to standard output and then delegate to contextInitParameter, which a
 * subclass may override to serve more names. Most other context methods return null, 0 or an empty
 * string, or do nothing.
 */
package com.lanbelor.susi.http.mocks;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Map;
import java.util.Set;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterRegistration;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRegistration;
import jakarta.servlet.SessionCookieConfig;
import jakarta.servlet.SessionTrackingMode;
import jakarta.servlet.descriptor.JspConfigDescriptor;

public class SusiServletConfigMock implements ServletConfig {

    /**
     * Served as the context init parameter "SUSI_CS"; it may be null if null was passed in.
     */
    private String SUSI_CS;
    private String servletName = null;

    /**
     * Set only by the three-argument constructor.
     */
    private String urlPattern = null;

    public SusiServletConfigMock(String SUSI_CS, String servletName) {
        this.SUSI_CS = SUSI_CS;
        this.servletName = servletName;
    }

    /**
     * The URL pattern is the servlet's init parameter "susiURLPattern".
     */
    public SusiServletConfigMock(String SUSI_CS, String servletName, String urlPattern) {
        this(SUSI_CS, servletName);
        this.urlPattern = urlPattern;
    }

    public String getServletName() {
        return servletName;
    }

    public ServletContext getServletContext() {
        // Two calls return distinct context objects, but no state is lost between them:
        // setAttribute, removeAttribute and setInitParameter do nothing.
        return new ServletContext() {
            public Object getAttribute(String arg0) {
                return null;
            }

            // Returns null rather than an empty enumeration, so callers must not iterate the
            // result; the same holds for the other Enumeration and Set getters here.
            public Enumeration getAttributeNames() {
                return null;
            }

            public ServletContext getContext(String arg0) {
                return null;
            }

            public String getContextPath() {
                // The empty string is the context path of an application mapped at the server
                // root.
                return "";
            }

            // A null name throws NullPointerException; a name the mock does not serve gives null.
            public String getInitParameter(String p) {
                System.out.println("getInitParameter :" + p);
                // Lookup goes through the outer mock so that a subclass can change the served
                // parameters by overriding contextInitParameter.
                return contextInitParameter(p);
            }

            public Enumeration getInitParameterNames() {
                return null;
            }

            // All version numbers, including the effective ones below, read 0.
            public int getMajorVersion() {
                return 0;
            }

            public String getMimeType(String arg0) {
                return null;
            }

            public int getMinorVersion() {
                return 0;
            }

            public RequestDispatcher getNamedDispatcher(String arg0) {
                return null;
            }

            public String getRealPath(String arg0) {
                return null;
            }

            public RequestDispatcher getRequestDispatcher(String arg0) {
                return null;
            }

            public URL getResource(String arg0) throws MalformedURLException {
                return null;
            }

            public InputStream getResourceAsStream(String arg0) {
                return null;
            }

            public Set getResourcePaths(String arg0) {
                return null;
            }

            public String getServerInfo() {
                return null;
            }

            public Servlet getServlet(String arg0) throws ServletException {
                return null;
            }

            public String getServletContextName() {
                return null;
            }

            public Enumeration getServletNames() {
                return null;
            }

            public Enumeration getServlets() {
                return null;
            }

            // Log output of all three log methods is discarded.
            public void log(String arg0) {
            }

            public void log(Exception arg0, String arg1) {
            }

            public void log(String arg0, Throwable arg1) {
            }

            public void removeAttribute(String arg0) {
            }

            public void setAttribute(String arg0, Object arg1) {
            }

            public int getEffectiveMajorVersion() {
                return 0;
            }

            public int getEffectiveMinorVersion() {
                return 0;
            }

            // Answers false, so no parameter can be added at run time.
            public boolean setInitParameter(String name, String value) {
                return false;
            }

            // Dynamic registration of servlets, filters and listeners is not supported: these
            // calls return null or do nothing.
            public ServletRegistration.Dynamic addServlet(String name, String className) {
                return null;
            }

            public ServletRegistration.Dynamic addServlet(String name, Servlet servlet) {
                return null;
            }

            public ServletRegistration.Dynamic addServlet(String name, Class<? extends Servlet> servletClass) {
                return null;
            }

            public ServletRegistration.Dynamic addJspFile(String name, String jspFile) {
                return null;
            }

            public <T extends Servlet> T createServlet(Class<T> c) throws ServletException {
                return null;
            }

            public ServletRegistration getServletRegistration(String name) {
                return null;
            }

            public Map<String, ? extends ServletRegistration> getServletRegistrations() {
                return null;
            }

            public FilterRegistration.Dynamic addFilter(String name, String className) {
                return null;
            }

            public FilterRegistration.Dynamic addFilter(String name, Filter filter) {
                return null;
            }

            public FilterRegistration.Dynamic addFilter(String name, Class<? extends Filter> filterClass) {
                return null;
            }

            public <T extends Filter> T createFilter(Class<T> c) throws ServletException {
                return null;
            }

            public FilterRegistration getFilterRegistration(String name) {
                return null;
            }

            public Map<String, ? extends FilterRegistration> getFilterRegistrations() {
                return null;
            }

            public SessionCookieConfig getSessionCookieConfig() {
                return null;
            }

            public void setSessionTrackingModes(Set<SessionTrackingMode> modes) {
            }

            public Set<SessionTrackingMode> getDefaultSessionTrackingModes() {
                return null;
            }

            public Set<SessionTrackingMode> getEffectiveSessionTrackingModes() {
                return null;
            }

            public void addListener(String className) {
            }

            public <T extends EventListener> void addListener(T t) {
            }

            public void addListener(Class<? extends EventListener> listenerClass) {
            }

            public <T extends EventListener> T createListener(Class<T> c) throws ServletException {
                return null;
            }

            public JspConfigDescriptor getJspConfigDescriptor() {
                return null;
            }

            // Here getClass() is the anonymous context class, so this is the loader that loaded
            // the mock itself.
            public ClassLoader getClassLoader() {
                return getClass().getClassLoader();
            }

            public void declareRoles(String... roleNames) {
            }

            public String getVirtualServerName() {
                return null;
            }

            // The timeout always reads 0, and setSessionTimeout has no effect.
            public int getSessionTimeout() {
                return 0;
            }

            public void setSessionTimeout(int sessionTimeout) {
            }

            public String getRequestCharacterEncoding() {
                return null;
            }

            public void setRequestCharacterEncoding(String encoding) {
            }

            public String getResponseCharacterEncoding() {
                return null;
            }

            public void setResponseCharacterEncoding(String encoding) {
            }
        };
    }

    /** the context's init parameters: "SUSI_CS" only (a subclass may serve more) */
    protected String contextInitParameter(String p) {
        // The match is exact and case-sensitive: "SUSI_CS" gives the configured value, "susi_cs"
        // gives null.
        return p.equals("SUSI_CS") ? SUSI_CS : null;
    }

    /**
     * The only per-servlet init parameter is "susiURLPattern" (null unless given); the "SUSI_CS"
     * value can only be reached through the servlet context.
     */
    public String getInitParameter(String p) {
        // A null name returns null here, unlike the context lookup.
        return "susiURLPattern".equals(p) ? urlPattern : null;
    }

    /**
     * Returns null even when a URL pattern is set, so the parameter can be found only by asking
     * for its name.
     */
    public Enumeration getInitParameterNames() {
        return null;
    }
}
