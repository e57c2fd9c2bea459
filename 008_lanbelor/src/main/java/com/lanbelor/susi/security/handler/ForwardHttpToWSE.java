/*
 * Forwards an incoming HTTP request to a configured web-service endpoint and relays the upstream
 * reply into the transaction's servlet response. classLoaded reads the accepted status codes and
 * the checkResponse flag once. execute picks the endpoint, builds the target URL from the tail of
 * the request URI plus the query string, and copies the request headers, replacing Authorization
 * with a delegated bearer token for security transactions. It then streams the body out and copies
 * response headers and body back. The finally block copies the upstream status when a connection
 * exists, closes streams and, with checkResponse on, rejects statuses outside the accepted set.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.http.mocks.SusiHttpServletResponseMock;
import com.lanbelor.susi.security.transaction.SusiHttpSecurityTransactionInstance;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ForwardHttpToWSE extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

    /**
     * Filled in classLoaded from the "acceptedSuccessCodes" list, default 200, 201 and 202; it is
     * consulted only when checkResponse, default false, is true.
     */
    private Set<Integer> acceptedSuccessCodes = null;
    private boolean checkResponse = false;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // Each entry goes through Integer.parseInt, so a non-numeric entry aborts loading with a
        // NumberFormatException, and duplicate entries collapse in the set.
        acceptedSuccessCodes = handler().getAttrValStrgList("acceptedSuccessCodes", "200,201,202")
                .stream()
                .map(Integer::parseInt)
                .collect(Collectors.toSet());

        checkResponse = handler().getAttrValBool("checkResponse", false);
    }

    @Override
    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {

        // An endpoint cached on the transaction under "ForwardToWse" takes precedence; only
        // without it is the configured "destination" endpoint loaded.
        WSE endpoint = (WSE) trans.data().getCachedObject("ForwardToWse");

        if (endpoint == null) {
            try {
                endpoint = handler().filter().wsEndoint("destination");
            } catch (CodeSystemException e) {
                throw new SException(SExceptionInfoSoap.UnableToLoadWSEFromCfg, "for key destination", trans.location(), e);
            }
        }

        HttpServletRequest request = trans.data().httpRq();
        String requestUri = request.getRequestURI();
        String newUrlPattern = null;

        // Only a WSEImpl endpoint can carry newUrlPattern; for other endpoints urlExt stays empty
        // and the endpoint URL is used unchanged.
        if (endpoint instanceof WSEImpl) {
            newUrlPattern = ((WSEImpl) endpoint).getAttrVal("newUrlPattern");
        }

        String urlExt = "";

        if (newUrlPattern != null) {

            final int uriIndex = requestUri.indexOf(newUrlPattern);

            if (uriIndex == -1) {
                throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, "newUrlPattern did not match received URI", handler().buildCfgHierarchyInfo());
            }

            // The URI text after the first match of the pattern becomes the extension: pattern
            // "/api" and URI "/ctx/api/items/7" give "/items/7".
            urlExt = requestUri.substring(uriIndex + newUrlPattern.length());

        }

        WSE wse;

        try {

            final String queryString = trans.data().httpRqContent().getQueryString();

            wse = new WSEWrapped(endpoint, endpoint.url() + urlExt + (queryString != null ? "?" + queryString : ""));

        } catch (Throwable e) {
            throw new SException(SExceptionInfoSoap.UnableToCreateUrlFromCfgValue, "for WSE :" + endpoint.cfgKey(), trans.location(), e);
        }

        trans.stl().debug("forward transaction to :" + wse.toString());

        final Map<String, String> headers = new HashMap<>();

        final Enumeration<String> headerNames = request.getHeaderNames();

        while (headerNames.hasMoreElements()) {

            final String tag = headerNames.nextElement();
            final String header = request.getHeader(tag);

            // credentials are not written to the log
            trans.stl().debug("setRequestProperty :" + tag + ", header :" + ("Authorization".equalsIgnoreCase(tag) ? "***" : header));
            headers.put(tag, header);
        }

        // For security transactions only the first delegated token is sent, and it overwrites a
        // header copied from the request under the exact key "Authorization".
        if (trans instanceof SusiHttpSecurityTransactionInstance) {

            final String[] tokens = ((SusiHttpSecurityTransactionInstance) trans).tokens4WSE(wse);

            trans.stl().info("Token Delegation processed");

            if (tokens != null && tokens.length > 0) {

                trans.stl().info(tokens.length + " Tokens Found");

                headers.put("Authorization", "Bearer " + tokens[0]);

            }
        }

        // Without a servlet response a mock is installed, so the relayed headers, body and status
        // still have a target.
        if (trans.data().httpRsp() == null) {
            trans.data().httpRsp(new SusiHttpServletResponseMock());
        }

        final HttpServletResponse response = trans.data().httpRsp();

        InputStream fromIn = null;
        ServletOutputStream responseStream = null;
        InputStream toIn = null;
        OutputStream toOut = null;
        ByteArrayOutputStream rqLog = null;
        ByteArrayOutputStream rspLog = null;

        // The "logContent" flag, default true, decides whether capture buffers exist; null buffers
        // turn capture off in log and copyInOut.
        if (handler().getAttrValBool("logContent", true)) {
            rqLog = new ByteArrayOutputStream();
            rspLog = new ByteArrayOutputStream();
        }

        trans.stl().startPart(getClass(), "forwardData");

        HttpURLConnection connection = null;

        try {

            final SusiHttpClient httpClient = new SusiHttpClient(wse, trans.stl(), "Forward Request", null, headers, handler().getAttrValBool("logContent", true));

            // A method name the client does not know falls back to GET, and the body decision
            // below uses the resolved method.
            final SusiHttpClient.HttpMethod method = Stream.of(SusiHttpClient.HttpMethod.values())
                    .filter(x -> x.name().equalsIgnoreCase(request.getMethod()))
                    .findAny()
                    .orElse(SusiHttpClient.HttpMethod.GET);
            connection = httpClient.connect(method);

            // Every resolved method except GET and HEAD sends the request body.
            if (method != SusiHttpClient.HttpMethod.GET && !"HEAD".equals(method.name())) {

                // The body comes from the transaction's input data rather than the servlet
                // request, and that input data is what the finally block closes.
                fromIn = trans.data().inputData().inputStream();

                connection.setDoOutput(true);

                toOut = connection.getOutputStream();

                copyInOut(fromIn, toOut, rqLog);

            }

            responseStream = response.getOutputStream();

            try {
                // HttpURLConnection throws here for error statuses, so the error body is read
                // instead; getErrorStream can return null, which the copy below checks.
                toIn = connection.getInputStream();
            } catch (IOException ioException) {
                trans.stl().error(ioException);
                toIn = connection.getErrorStream();
            }

            // The status line appears under a null key: it is written to the capture log but never
            // copied to the response.
            for (Iterator<String> it = connection.getHeaderFields().keySet().iterator(); it.hasNext(); ) {

                final String key = it.next();
                final String header = connection.getHeaderField(key);

                trans.stl().trace("set RSP Header from receiver - " + key + ":" + header);

                log(rspLog, (key != null ? key : "") + ":" + header + "\n");

                if (key != null) {
                    final List<String> values = connection.getHeaderFields().get(key);
                    for (int i = 0; i < values.size(); i++) {
                        // The first value replaces any existing header of that name on the
                        // response and later values are appended, so repeated upstream headers
                        // keep every value.
                        if (i == 0) response.setHeader(key, values.get(i)); else response.addHeader(key, values.get(i));
                    }
                }
            }

            // Body bytes are captured in their own buffer so the log reads headers, a blank line,
            // then the body.
            final ByteArrayOutputStream rspContentLog = rspLog == null ? null : new ByteArrayOutputStream();

            if (toIn != null) {
                copyInOut(toIn, responseStream, rspContentLog);
            }

            if (rspLog != null && rspContentLog != null && rspContentLog.size() > 0) {
                log(rspLog, "\n");
                rspLog.write(rspContentLog.toByteArray());
            }


        } catch (IOException e) {

            throw new SException(SExceptionInfoSoap.UnableToForwardTransaction, "URL :" + wse.toString(), trans.location(), e);

        } finally {

            if (connection != null) try {

                // If connect itself failed, connection is still null here and no status is read.
                final int code = connection.getResponseCode();

                // Statuses from 300 upward log at WARN, lower ones at DEBUG.
                trans.stl().log(code >= 300 ? STLLevel.WARN : STLLevel.DEBUG, "forward HTTP status :" + code);

                if (rspLog != null && rspLog.size() > 0) {
                    trans.stl().debug(new STLContentString(new String(rspLog.toByteArray()), "returnedMessage"));
                }

                response.setStatus(code);

            } catch (IOException statusException) {
                // A failure reading the status is only logged, and the response keeps whatever
                // status it already had.
                trans.stl().warn(statusException);
            }

            trans.stl().stopActPart();

            try {

                // Each stream is closed only when it was obtained during the forward.
                if (fromIn != null)
                    trans.data().inputData().close();
                if (responseStream != null)
                    responseStream.close();
                if (toIn != null)
                    toIn.close();
                if (toOut != null)
                    toOut.close();

            } catch (IOException e) {
                trans.stl().notice("Unable to close streams", e);
            }

            // Runs after the status is set and the streams are closed; being inside finally, this
            // exception also takes the place of one thrown from the try block.
            if (checkResponse && !acceptedSuccessCodes.contains(response.getStatus()))
                throw new SException(SExceptionInfoSoap.UnableToForwardTransaction, "URL :" + wse.toString() + ", code returned: " + response.getStatus(), trans.location());

        }

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Encodes the message with the platform default charset into the capture buffer when there is
     * one; a write failure is printed to standard error and not propagated.
     */
    private static void log(final OutputStream logStream, final String msg) {
        if (logStream != null) {
            try {
                logStream.write(msg.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 2048-byte chunks until end of stream, mirroring each chunk to logStream when
     * given, without flushing or closing either stream. It returns bytes per second: 4096 bytes in
     * 2 ms give 4096 × 500 = 2,048,000, and 0 ms elapsed makes the division infinite, which the
     * cast turns into Long.MAX_VALUE.
     */
    private static long copyInOut(InputStream in, OutputStream out, OutputStream logStream) throws IOException {

        if (in == null)
            throw new IllegalArgumentException("Given InputStream to copy from is NULL!");

        if (out == null)
            throw new IllegalArgumentException("Given OutputStream to copy to is NULL!");

        byte[] buffer = new byte[2048];
        int bytesRead = 0;
        long totRead = 0;
        final long startTime = System.currentTimeMillis();

        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
            if (logStream != null)
                logStream.write(buffer, 0, bytesRead);
            totRead += bytesRead;
        }

        final long doneIn = System.currentTimeMillis() - startTime;
        final double doneSeconds = 1000.0 / doneIn;

        return (long) (totRead * doneSeconds);
    }

    @Override
    public String getName() {
        return "HttpStatusHandler";
    }
}
