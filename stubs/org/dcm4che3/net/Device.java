/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public class Device {
    private final String deviceName;
    private KeyManager keyManager;
    private TrustManager trustManager;
    private boolean installed;

    public Device(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void addApplicationEntity(ApplicationEntity ae) {
        ae.device = this;
    }

    public void addConnection(Connection conn) {
        conn.device = this;
    }

    /** Associations here answer synchronously; executors are not needed. */
    public void setExecutor(Executor executor) {
    }

    public void setScheduledExecutor(ScheduledExecutorService executor) {
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    boolean isInstalled() {
        return installed;
    }

    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    KeyManager getKeyManager() {
        return keyManager;
    }

    public void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }
}
