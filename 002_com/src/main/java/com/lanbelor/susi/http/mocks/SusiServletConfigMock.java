package com.lanbelor.susi.http.mocks;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

/**
 * Config stub whose context answers only the init parameter "SUSI_CS". Every other lookup returns
 * null, and nothing is kept between calls.
 */
public class SusiServletConfigMock implements ServletConfig {

    private String SUSI_CS;
    private String servletName = null;

    public SusiServletConfigMock(String SUSI_CS, String servletName) {
        this.SUSI_CS = SUSI_CS;
        this.servletName = servletName;
    }

    public String getServletName() {
        return servletName;
    }

    /**
     * A new anonymous context on each call, so attributes cannot be stored: setAttribute ignores
     * its value and getAttribute always returns null.
     */
    public ServletContext getServletContext() {
        return new ServletContext() {
            public Object getAttribute(String arg0) {
                return null;
            }

            public Enumeration getAttributeNames() {
                return null;
            }

            public ServletContext getContext(String arg0) {
                return null;
            }

            public String getContextPath() {
                return "";
            }

            // Compares with p.equals, so a null name throws NullPointerException. Any name other
            // than "SUSI_CS" gives null.
            public String getInitParameter(String p) {
                System.out.println("getInitParameter :" + p);
                if (p.equals("SUSI_CS")) {
                    return SUSI_CS;
                } else {
                    return null;
                }
            }

            public Enumeration getInitParameterNames() {
                return null;
            }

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
        };
    }

    /**
     * Per-servlet init parameters are always null; the "SUSI_CS" value can only be reached through
     * the servlet context.
     */
    public String getInitParameter(String p) {
        return null;
    }

    public Enumeration getInitParameterNames() {
        return null;
    }
}
