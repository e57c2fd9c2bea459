/*
 * Stands in for an HttpServletResponse and keeps what a servlet writes to it: body bytes, status
 * code and message, content type, content length and added headers. Bytes from getOutputStream and
 * getWriter all land in one ByteArrayOutputStream that getOutB exposes. Headers enter only through
 * addHeader, which merges repeated values per name into one string. getHeader, getHeaders,
 * getHeaderNames and getMimeHeaders read that map. sendError only records a status. Most other
 * methods do nothing or return null, 0 or false.
 */
package com.lanbelor.susi.http.mocks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.soap.MimeHeaders;

public class SusiHttpServletResponseMock implements HttpServletResponse {

    /**
     * Holds every byte written through getOutputStream or getWriter; getOutB returns this same
     * buffer, so the body can be read after the servlet returns.
     */
    final private ByteArrayOutputStream outB = new ByteArrayOutputStream();
    /**
     * Stays -1 until setStatus or sendError runs, so "no status set" can be told apart from any
     * real HTTP code.
     */
    private int status = -1;
    /**
     * Only the two-argument setStatus and sendError set this; the one-argument forms leave the
     * earlier message in place.
     */
    private String statusValue = null;
    private int contentLen = 0;
    /**
     * Holds one merged string per header name, built by addHeader; setHeader, setIntHeader and
     * setDateHeader never touch it.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    public ByteArrayOutputStream getOutB() {
        return outB;
    }
    /**
     * Each write goes straight to outB. Only blocking use is supported, so isReady always answers
     * true and a write listener is refused.
     */
    private final ServletOutputStream out = new ServletOutputStream() {
        @Override
        public void write(int b) throws IOException {
            outB.write(b);
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            throw new UnsupportedOperationException("the mock is written blocking");
        }
    };
    private String contentType = null;

    public String getCharacterEncoding() {
        return null;
    }

    public String getContentType() {
        return contentType;
    }

    public ServletOutputStream getOutputStream() throws IOException {
        return out;
    }

    /**
     * Each call wraps out in a new PrintWriter, which buffers, so the caller must flush or close
     * it before the text appears in outB.
     */
    public PrintWriter getWriter() throws IOException {
        return new PrintWriter(out);
    }

    public void setCharacterEncoding(String string) {
    }

    public void setContentLength(int i) {
        contentLen = i;
    }

    public void setContentLengthLong(long l) {
        // Narrowed to int because contentLen holds an int.
        contentLen = (int) l;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBufferSize(int i) {
    }

    public int getBufferSize() {
        return 0;
    }

    public void flushBuffer() throws IOException {
    }

    public void resetBuffer() {
    }

    public boolean isCommitted() {
        return false;
    }

    public void reset() {
    }

    public void setLocale(Locale locale) {
    }

    public Locale getLocale() {
        return null;
    }

    public void addCookie(Cookie cookie) {
    }

    public boolean containsHeader(String string) {
        return false;
    }

    public String encodeURL(String string) {
        return null;
    }

    public String encodeRedirectURL(String string) {
        return null;
    }

    public String encodeUrl(String string) {
        return null;
    }

    public String encodeRedirectUrl(String string) {
        return null;
    }

    /**
     * An error only sets the status and message; nothing is written to the body.
     */
    public void sendError(int i, String string) throws IOException {
        setStatus(i, string);
    }

    public void sendError(int i) throws IOException {
        setStatus(i);
    }

    public void sendRedirect(String string) throws IOException {
    }

    public void setDateHeader(String string, long l) {
    }

    public void addDateHeader(String string, long l) {
    }

    public void setHeader(String string, String string1) {
    }

    /**
     * Values under one name are merged as semicolon-separated parts, and each part keeps its first
     * position. Existing "a; b" plus "b; c" gives the parts a, b, c, stored as "a; b; c; " with a
     * trailing separator. The first value for a name is stored exactly as given.
     */
    public void addHeader(String key, String val) {

        String header = headers.get(key);
        if (header != null) {
            // This local array hides the headers field only inside the if block; the put further
            // down writes to the field.
            String[] headers = header.split(";");
            ArrayList<String> list = new ArrayList<String>();
            for (String h : headers) {
                h = h.trim();
                if (!list.contains(h)) {
                    list.add(h);
                }
            }
            headers = val.split(";");
            for (String h : headers) {
                h = h.trim();
                if (!list.contains(h)) {
                    list.add(h);
                }
            }
            header = "";
            for (String h : list) {
                header += h + "; ";
            }
        } else {
            header = val;
        }
        System.out.println("new Header - " + header);
        headers.put(key, header);
    }

    /**
     * Gives one MimeHeaders entry per name, holding the merged value, in HashMap iteration order.
     */
    public MimeHeaders getMimeHeaders() {
        MimeHeaders mh = new MimeHeaders();
        Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (it.hasNext()) {
            entry = it.next();
            mh.addHeader(entry.getKey(), entry.getValue());
        }
        return mh;
    }

    public void setIntHeader(String string, int i) {
    }

    public void addIntHeader(String string, int i) {
    }

    public void setStatus(int x) {
        status = x;
    }

    public void setStatus(int x, String value) {
        status = x;
        statusValue = value;
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public Collection<String> getHeaders(String key) {
        // A name's merged value comes back as a single element and is not split into its parts.
        return headers.containsKey(key) ? Collections.singletonList(headers.get(key)) : Collections.emptyList();
    }

    public Collection<String> getHeaderNames() {
        return headers.keySet();
    }

    public int getStatus() {
        return status;
    }

    public String getStatusValue() {
        return statusValue;
    }
}
