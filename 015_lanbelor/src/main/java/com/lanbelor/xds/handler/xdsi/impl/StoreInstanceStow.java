/*
 * Posts one instance to a STOW-RS endpoint as a multipart/related request body. store opens the
 * connection and streams the attachment through MyStowInputStream, which adds the part header and
 * the closing boundary. It disconnects afterwards. Failures are logged rather than thrown, and the
 * input is always drained.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.util.StreamUtils;

public class StoreInstanceStow implements storeI {
    private WSE stowWSE;
    public StoreInstanceStow(WSE stowWSE) {
        this.stowWSE = stowWSE;
    }

    public void store(InputStream attachin, String boundary, String mimeType, ReportInfo rpinfo, STL stl) throws Exception {
        stl.addContent(STLLevel.DEBUG, new STLContentString("Store Image [" + rpinfo.sopInstUID + "]", "stow-rs"));
        stl.startPart("store2Cache", "store2Cache");
        try {
            Map<String, String> httpRqHeaders = new HashMap<String, String>();

            // This boundary must match the one MyStowInputStream writes; both come from the same
            // argument.
            httpRqHeaders.put("Content-Type", "multipart/related; type=" + mimeType + "; boundary=" + boundary);
            SusiHttpClient httpClient = new SusiHttpClient(stowWSE, stl, "Stow-RS", null, httpRqHeaders, false);
            HttpURLConnection urlConnection = httpClient.connect(stowWSE, SusiHttpClient.HttpMethod.POST);
            MyStowInputStream min = new MyStowInputStream(attachin, boundary, mimeType, stl);
            stl.info("start sending to " + stowWSE.url());
            try {
                byte[] rsp = httpClient.process(min);
                int status = httpClient.lastHttpRspStatus();
                stl.debug("status:" + status + " rsp:" + (rsp != null ? new String(rsp) : "null"));
                stl.info("Stow success. Http-Status [" + status + "]");
                stl.addContent(STLLevel.DEBUG, new STLContentString("Image [" + rpinfo.sopInstUID + "]", "StowSuccess"));
            } finally {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    stl.error("closing http connection error:" + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            stl.error("Stow failed [" + ex.getMessage() + "]");
            stl.addContent(STLLevel.DEBUG, new STLContentString("Image [" + rpinfo.sopInstUID + "]", "StowFailed"));
        } finally {
            try {
                readInputTillBoundary(attachin, boundary, mimeType, rpinfo, stl);
            } catch (Exception ex) {
                stl.error(ex);
            }
            stl.stopActPart();
        }
    }
    /**
     * Same drain as the DICOM sender: log one read, then discard the remaining bytes.
     */
    public void readInputTillBoundary(InputStream attachin, String boundary, String mimeType, ReportInfo rpinfo, STL stl) throws Exception {
        stl.info("readInputTillBoundary must be -1 -> ["+attachin.read()+"]");
        StreamUtils.copy(attachin, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
            }
        });
    }

    // Wraps the attachment in a multipart part header and a closing boundary
    public class MyStowInputStream extends InputStream {
        /**
         * pos counts every read() call, including those after the header, so at end of stream it
         * equals the number of bytes delivered.
         */
        int pos = -1;
        byte[] header = null;
        int hlen = -1;
        byte[] footer = null;
        int footerlen = -1;
        int footerpos = -1;
        private STL stl;
        private InputStream attachin;
        public MyStowInputStream(InputStream attachin, String boundary, String mimeType, STL stl) throws Exception {
            // Example: boundary b with type application/dicom gives a 40-byte header, and the
            // footer CRLF--b-- is 7 bytes.
            this.header = ("--" + boundary + "\r\nContent-Type: " + mimeType + "\r\n\r\n").getBytes();
            this.hlen = header.length;
            this.footer = ("\r\n--" + boundary + "--").getBytes();
            this.footerlen = footer.length;
            System.out.println("header-len:" + hlen);
            System.out.println("footer-len:" + footerlen);
            this.attachin = attachin;
            this.stl = stl;
        }

        public void close() throws IOException {
            super.close();
        }

        public int read() throws IOException {
            int x = _read();
            return x;
        }

        /**
         * Returns header bytes first, then attachment bytes, then footer bytes, then -1. Before
         * each footer byte it calls attachin.read() again, so the wrapped stream must keep
         * returning -1 once exhausted. Only the single-byte read is defined, so bulk reads go
         * through it one byte at a time.
         */
        public int _read() throws IOException {
            pos++;
            if (pos < hlen)
                return header[pos];

            int x = attachin.read();
            if (x != -1)
                return x;

            footerpos++;
            if (footerpos >= footerlen) {
                // At the final -1, pos equals header plus attachment plus footer length. With the
                // 40-byte header, the 7-byte footer and 1000 attachment bytes, it logs 1047.
                stl.info("Read [" + pos + "] Bytes");
                return -1;
            }
            return (int) footer[footerpos];
        }
    };
}
