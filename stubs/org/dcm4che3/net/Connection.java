/*
 * Stand-in for dcm4che3, which no package registry serves (see README, "Stand-ins"): part of a plain
 * DICOM upper layer client (PS3.8) that lets the project's C-FIND, C-MOVE and C-STORE SCUs talk to
 * a PACS that runs here.
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class Connection {
    private final String hostname;
    private final int port;
    private String clientBindAddress;
    private String[] cipherSuites = {};
    private String[] protocols = {};
    Device device;

    /**
     * The commonName argument is ignored here, whereas dcm4che3 keeps it as the connection's
     * common name.
     */
    public Connection(String commonName, String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public Device getDevice() {
        return device;
    }

    public boolean isTls() {
        return cipherSuites.length > 0;
    }

    public boolean isInstalled() {
        return device != null && device.isInstalled();
    }

    public void setClientBindAddress(String address) {
        this.clientBindAddress = address;
    }

    public InetSocketAddress getClientBindPoint() {
        return clientBindAddress == null ? null : new InetSocketAddress(clientBindAddress, 0);
    }

    /**
     * This setter is empty here, as is the next one. dcm4che3 stores both limits and uses them for
     * the asynchronous operations window it negotiates.
     */
    public void setMaxOpsInvoked(int maxOpsInvoked) {
    }

    public void setMaxOpsPerformed(int maxOpsPerformed) {
    }

    public void setTlsCipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    public void setTlsProtocols(String... protocols) {
        this.protocols = protocols;
    }

    Socket connect() throws IOException {
        Socket s = new Socket();
        if (clientBindAddress != null) {
            s.bind(getClientBindPoint());
        }
        s.connect(new InetSocketAddress(hostname, port), 10000);
        s.setSoTimeout(60000);
        if (!isTls()) {
            return s;
        }
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(device.getKeyManager() == null ? null : new KeyManager[] {device.getKeyManager()},
                device.getTrustManager() == null ? null : new TrustManager[] {device.getTrustManager()}, null);
            SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(s, hostname, port, true);
            ssl.setEnabledCipherSuites(cipherSuites);
            if (protocols.length > 0) {
                ssl.setEnabledProtocols(protocols);
            }
            ssl.startHandshake();
            return ssl;
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS set-up failed: " + e.getMessage(), e);
        }
    }
}
