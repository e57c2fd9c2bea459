/*
 * Sends one DICOM instance from an input stream to a configured DICOM endpoint using C-STORE. The
 * SOP class and instance UIDs come from the header given to the constructor. store builds a
 * CStoreSCU over plain or TLS transport and runs it on two executors that live only for that call.
 * Afterwards it always drains whatever remains of the stream.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.susi.core.resource.dcm.DcmEndpointImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.xdsi.dicom.CStoreSCU;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.util.StreamUtils;

public class StoreInstanceDicom implements storeI {
    private DcmEndpointImpl dcme;
    private Attributes dcmHeader = null;
    private String trxUID = null;
    /**
     * The header must carry SOPInstanceUID and SOPClassUID; trxUID is passed to the SCU with each
     * store.
     */
    public StoreInstanceDicom(DcmEndpointImpl dcmEntpoint, Attributes dcmHeader, String trxUID) throws Exception {
        this.dcme = dcmEntpoint;
        this.dcmHeader = dcmHeader;
        this.trxUID = trxUID;
    }

    public void store(InputStream attachin, String boundary, String mimeType, ReportInfo rpinfo, STL stl) throws Exception {
        stl.startPart("store2Cache", "store2Cache");
        try {
            // These executors are created for each call and shut down in the inner finally, so
            // their threads are released even when sending fails.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
            try {
                CStoreSCU scu = null;
                if (!dcme.isSecure()) {
                    scu = new CStoreSCU(dcme.getCallingAET(), dcme.getCalledAET(), dcme.host(), dcme.port(),
                            null, null, null, null, stl);
                } else {
                    stl.info("set security.");
                    // TLS material comes from the endpoint's client SSL configuration; the key
                    // managers and trust managers use the same algorithm setting.
                    SSLConfig sslConfig = dcme.sslConfig(SSLConfigType.Client);
                    KeyManager[] keymanagers = sslConfig.keyStore().createKeyManagers(sslConfig.algorithm());
                    TrustManager[] trustmanagers = sslConfig.trustStore().createTrustManagers(sslConfig.algorithm());
                    scu = new CStoreSCU(dcme.getCallingAET(), dcme.getCalledAET(), dcme.host(), dcme.port(),
                            sslConfig.cipherSuites(), sslConfig.tlsVersion(), keymanagers, trustmanagers, stl);
                }
                scu.setExecutor(executor);
                scu.setScheduledExecutor(scheduledExecutor);
                String instanceUID = dcmHeader.getString(Tag.SOPInstanceUID);
                String classUID = dcmHeader.getString(Tag.SOPClassUID);
                scu.store(attachin, classUID, trxUID, instanceUID, stl);
            } finally {
                executor.shutdown();
                scheduledExecutor.shutdown();
            }
        } catch (Exception ex) {
            stl.error(ex);
            throw ex;
        } finally {
            try {
                // Draining in finally consumes the input to its end whether or not sending
                // succeeded. A drain error is only logged, so it cannot replace the original
                // exception.
                readInputTillBoundary(attachin, boundary, mimeType, rpinfo, stl);
            } catch (Exception ex) {
                stl.error(ex);
            }
            stl.stopActPart();
        }
    }

    /**
     * Logs one read, which should already be -1 once the sender has consumed everything, then
     * copies the rest into a stream that discards each byte.
     */
    public void readInputTillBoundary(InputStream attachin, String boundary, String mimeType, ReportInfo rpinfo, STL stl) throws Exception {
        stl.info("readInputTillBoundary must be -1 -> ["+attachin.read()+"]");
        StreamUtils.copy(attachin, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
            }
        });
    }
}
