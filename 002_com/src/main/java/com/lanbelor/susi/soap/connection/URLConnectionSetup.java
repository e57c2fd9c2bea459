/*
 * Builds a URL for a configured web service endpoint whose stream handler, each time a connection
 * is opened, applies the endpoint's timeouts and request headers and remembers that connection.
 * For secure endpoints, setup first makes sure the client SSL handler for the endpoint's SSL
 * config has been initialized once. It then wires that handler's socket factory and hostname
 * verifier into a SoapUrlStreamHandler together with a listener. Plain endpoints get an anonymous
 * handler instead. Both paths end in setRequestProps, which reads the runtime headers collected by
 * setRequestProp and writes usedUrlConnection. Runtime headers must therefore be added before the
 * returned URL is opened, and usedUrlConnection stays null until then.
 */
package com.lanbelor.susi.soap.connection;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.WSEConnectProperty;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.security.ssl.ClientHTTPSSocket;
import com.lanbelor.security.ssl.SSLHandlerNotFoundException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLInitHost;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Each instance keeps its own runtime headers and last connection, and the URL returned by setup
 * captures this instance, so setRequestProp calls made after setup still affect connections opened
 * later.
 */
public class URLConnectionSetup {

    //---------- constructor ----------

    public URLConnectionSetup() {
    }

    //---------- setup ----------

    /**
     * Performs all the setup activities to get a new URL {@link WSE} URL. This includes active HTTPS connections when neccessary.
     *
     * @param wse
     * @param stl
     * @param inputData
     * @return
     */
    public URL setup(WSE wse, STL stl, SusiTransactionData inputData) throws SException {

        // A null endpoint fails at once; stl is not checked and must be non-null, since it is
        // dereferenced right after.
        if(wse == null) {
            throw new SException(SExceptionInfo.WSEIsNull, "URLConnectionSetup");
        }

        if(stl.shouldLog().trace()) {
            stl.trace("URLConnectionSetup check setup for URL :"+wse.url());
        }

        if(wse.isSecure()) {

            SSLConfig sslConfig;
            try {
                // Any failure while reading the client SSL config is wrapped as
                // UnableToAccessConfigEntry with the endpoint's cfgKey.
                sslConfig = wse.sslConfig(SSLConfigType.Client);
            }
            catch(Exception e) {
                throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "SSLConfigType.Client", wse.cfgKey(), e);
            }

            if(sslConfig==null) {
                throw new SException(SExceptionInfo.SSLConfigIsNull, wse.url(), wse.cfgKey());
            }

            // This unlocked check lets every call after a successful initialization skip the store
            // checks and the lock entirely.
            if(!sslConfig.sslSetupDone()) {
                // check https SSL configuration
                try {
                    // Both stores are validated before taking the lock, so a missing store fails
                    // before any handler is deleted or registered.
                    if(sslConfig.keyStore() == null) {
                        throw new SException(SExceptionInfo.KeyStoreKeyNotRecoverable, wse.url(), wse.cfgKey());
                    }
                }
                catch(Exception e) {
                    throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "KeyStore - "+e.getMessage(), wse.cfgKey(), e);
                }
                try {
                    if(sslConfig.trustStore() == null) {
                        throw new SException(SExceptionInfo.TrustStoreOfSSLConfigIsNull, wse.url(), wse.cfgKey());
                    }
                }
                catch(Exception e) {
                    throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "TrustStore - "+e.getMessage(), wse.cfgKey(), e);
                }

                try {
                    // Locking on the shared config object and rechecking the flag means that when
                    // several threads arrive before setup has finished, only the first initializes
                    // the handler; the others find the flag set and go straight to the lookup.
                    synchronized (sslConfig) {
                        if(!sslConfig.sslSetupDone()) {
                            stl.startPart(getClass(),"initSSLHandler");
                            stl.info("setup SSL for cfgKey :"+sslConfig.cfgKey());

                            //init the SSLHandler
                            ClientHTTPSSocket.delete(sslConfig.cfgKey());

                            // The handler previously registered under this cfgKey was deleted just
                            // above, so this registers a fresh one from the config's key managers,
                            // trust managers, CRL, cipher suites converted by SUtil.list2Str and
                            // TLS version.
                            ClientHTTPSSocket.initSSLHandler(
                                    sslConfig.cfgKey(),
                                    sslConfig
                                            .keyStore()
                                            .createKeyManagers(
                                                    sslConfig.algorithm()
                                            ),
                                    sslConfig
                                            .trustStore()
                                            .createTrustManagers(
                                                    sslConfig.algorithm()
                                            ),
                                    sslConfig
                                            .crl()
                                            .getCRL(),
                                    SUtil.list2Str(
                                            sslConfig.cipherSuites()
                                    ),
                                    sslConfig.tlsVersion()
                            );
                            // The flag is set only after initSSLHandler returns, so a failed
                            // initialization leaves it false and the next call retries.
                            sslConfig.sslSetupDone(true);
                            stl.stopActPart();
                        }
                    }
                }
                catch(Exception e) {
                    // Closes the log part opened as initSSLHandler before the failure is rethrown
                    // as SSLHandlerInitializationFailed.
                    stl.stopActPart();
                    throw new SException(SExceptionInfo.SSLHandlerInitializationFailed, sslConfig.cfgKey(), "SSLConnectionSetup/"+wse.cfgKey(), e);
                }
            }
            try {
                if(stl.shouldLog().debug()) {
                    stl.debug("get SSLHandler using :"+sslConfig.cfgKey()
                            +", algorithm :"+sslConfig.algorithm()
                            +", version :"+sslConfig.tlsVersion()
                            +", cipherSuites :"+sslConfig.cipherSuites()
                    );
                }
                // Looks the handler up by the same cfgKey it was registered under; a missing
                // handler is reported as SSLHandlerNotFound, and any other failure as
                // SSLConnectionFailed.
                final ClientHTTPSSocket httpsSocket = ClientHTTPSSocket.getSSLHandler(sslConfig.cfgKey());
                final URL url = wse.URL();
                // Passing the full URL string as spec, with the endpoint URL as context, yields an
                // equal URL whose only difference is the stream handler, so opening it goes
                // through the SSL socket factory and the header listener.
                final URL u = new URL(url, url.toString(),
                        new SoapUrlStreamHandler(
                                httpsSocket.getSSLSocketFactory(),
                                httpsSocket.getHostnameVerifier(),
                                createConnectionListener(wse, stl, inputData)));
                return u;
            }
            catch(SSLHandlerNotFoundException e) {
                throw new SException(SExceptionInfo.SSLHandlerNotFound, wse.url(), wse.cfgKey(), e);
            }
            catch(Exception e) {
                throw new SException(SExceptionInfo.SSLConnectionFailed, wse.url(), wse.cfgKey(), e);
            }
        }
        else {
            if(stl.shouldLog().trace()) {
                stl.trace("URLConnectionSetup NO SSL connection for url - URL :"+wse.url());
            }

            try {
                final URL url = wse.URL();
                return new URL(url, url.toExternalForm(), new URLStreamHandler() {

                    // The u argument is not used: the connection is opened on the captured
                    // endpoint URL through its default handler, and the cast requires that
                    // connection to be an HttpURLConnection, as it is for http and https.
                    protected URLConnection openConnection(URL u) throws IOException {
                        HttpURLConnection clone_urlconnection = (HttpURLConnection) url.openConnection();
                        setRequestProps(clone_urlconnection, wse, stl, inputData);
                        // Overwritten on every open, so it holds the most recently opened
                        // connection; the secure branch sets the same field through the listener.
                        usedUrlConnection = clone_urlconnection;
                        return clone_urlconnection;
                    }
                });
            }
            catch(MalformedURLException e) {
                // A malformed URL gets its own code; any other failure, such as one from
                // wse.URL(), is reported as UnableToAccessConfigEntry.
                throw new SException(SExceptionInfo.MalformatedURLFormat, wse.url(), wse.cfgKey(), e);
            }
            catch(Exception e) {
                throw new SException(SExceptionInfo.UnableToAccessConfigEntry, wse.url(), wse.cfgKey(), e);
            }
        }
    }

    //---------- createConnectionListener ----------

    /**
     * Creates an OpenConnectionListener to call when a new URLConnection is opened. The new connection
     * is remembered and initialized with the request properties.
     *
     * @param wse
     * @param stl
     * @param inputData
     * @return
     */
    private OpenConnectionListener createConnectionListener(
            final WSE wse,
            final STL stl,
            final SusiTransactionData inputData) {
        return new OpenConnectionListener() {
            public void openConnection(URLConnection conn, URL u) throws IOException {
                // The connection is recorded before the headers are set, so usedUrlConnection
                // points at it even if setRequestProps then throws.
                usedUrlConnection = conn;
                setRequestProps(conn, wse, stl, inputData);
            }
        };
    }

    //---------- setRequestProps ----------

    private static final Set<String> mapDefaultConnectProps = new HashSet<String>();
    static {
        // These headers are written through their own checks in setRequestProps; the config loop
        // skips these keys so they are never set a second time from their configured values.
        mapDefaultConnectProps.add("contextID");
        mapDefaultConnectProps.add("messageID");
        mapDefaultConnectProps.add("STLID");
        mapDefaultConnectProps.add("x-forwarded-for");
    }
    /**
     * Set as connection properties the WSE users configuration and custom properties added
     * fro runtime.
     *
     * @param conn
     * @param wse
     * @throws IOException
     */
    private void setRequestProps(
            URLConnection conn,
            WSE wse,
            STL stl,
            SusiTransactionData inputData) throws IOException {

        final boolean trace = stl.shouldLog().trace();
        if(trace) {
            stl.trace("URLConnectionSetup setRequestProps => connectTimeout :"+wse.connecTimeout()+", readTimeout :"+wse.readTimeout());
        }
        // URLConnection treats 0 as no timeout and rejects a negative value with
        // IllegalArgumentException.
        conn.setConnectTimeout(wse.connecTimeout());
        conn.setReadTimeout(wse.readTimeout());

        // contextID is sent only when the log object has one and the property is active for this
        // endpoint.
        if(stl.contextID()!=null && wse.connectionProperties().propActive("contextID")) {
            if(trace) {
                stl.trace("URLConnectionSetup setRequestProps => contextID :"+stl.contextID());
            }
            conn.setRequestProperty("contextID", stl.contextID());
        }

        final String msgID = (String)stl.getProp("messageID");
        if(msgID!=null && wse.connectionProperties().propActive("messageID")) {
            if(trace) {
                stl.trace("URLConnectionSetup setRequestProps => messageID :"+msgID);
            }
            conn.setRequestProperty("messageID", msgID);
        }

        // Unlike contextID and messageID, STLID has no null check and is sent whenever the
        // property is active.
        if(wse.connectionProperties().propActive("STLID")) {
            if(trace) {
                stl.trace("URLConnectionSetup setRequestProps => STLID :"+stl.getID().value());
            }
            conn.setRequestProperty("STLID", stl.getID().value());
        }

        // Host names are trimmed and joined with ", " in list order, so hosts " gw1" and "app2 "
        // give "gw1, app2"; the header is dropped only when the list holds exactly one host named
        // like the local init host.
        if(wse.connectionProperties().propActive("x-forwarded-for")
            && stl.getInitHosts().size() > 0) {
            // a single local init host is not forwarded
            final boolean doNotAdd
                = stl.getInitHosts().size()==1
                && stl.getInitHosts().get(0).getHostName().equals(STLInitHost.InitHost_local.getHostName());
            if(!doNotAdd) {
                String initHosts = null;
                for(STLInitHost host : stl.getInitHosts()) {
                    if(initHosts == null) {
                        initHosts = host.getHostName().trim();
                    }
                    else {
                        initHosts += ", "+host.getHostName().trim();
                    }
                }
                if(trace) {
                    stl.trace("URLConnectionSetup setRequestProps => x-forwarded-for :"+initHosts);
                }
                conn.setRequestProperty("x-forwarded-for", initHosts);
            }
        }
        final Map<String, WSEConnectProperty> configProps
            = wse.connectionProperties().connectProperties();
        final Iterator<Map.Entry<String, WSEConnectProperty>> itConfigProps
            = configProps.entrySet().iterator();
        while (itConfigProps.hasNext()) {
            final Map.Entry<String, WSEConnectProperty> entry
                = itConfigProps.next();

            // Keys already handled above are skipped here.
            if(mapDefaultConnectProps.contains(entry.getKey()))
                continue;

            if(!entry.getValue().active()) {
                if(trace) {
                    stl.trace("URLConnectionSetup setRequestProperty (config - ignore because NOT active) - "+entry.getKey());
                }
                continue;
            }
            String value;
            try {
                // The value may be computed from the transaction data and log; an exception is
                // wrapped in IOException so it surfaces from opening the connection.
                value = entry.getValue().value(inputData, stl);
            }
            catch (Exception e) {
                throw new IOException(e);
            }
            if(trace) {
                stl.trace("URLConnectionSetup setRequestProperty (config) - "+entry.getKey()+": "+value);
            }
            // A null value is traced but no header is set for it.
            if(value != null)
                conn.setRequestProperty(entry.getKey(), value);
        }

        // Runtime headers are applied last, and setRequestProperty replaces an earlier value of
        // the same name, so config "X-A: 1" followed by runtime "X-A: 2" sends 2; a null runtime
        // value is skipped and leaves any earlier value in place.
        if(connectProps != null) {
            Iterator<Map.Entry<String, String>> it = connectProps.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                if(trace) {
                    stl.trace("URLConnectionSetup setRequestProperty (runtime) - "+e.getKey()+": "+e.getValue());
                }
                if(e.getValue() != null)
                    conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
    }

    //---------- connection properties ----------

    private Map<String, String> connectProps = null;
    /**
     * Adds a custom connection property to the underlying URL connection.
     *
     * @param key
     * @param value
     */
    public void setRequestProp(String key, String value) {
        if(connectProps==null)
            connectProps = new HashMap<String, String>();
        // A second call with the same key replaces the earlier value.
        connectProps.put(key, value);
    }

    //---------- usedUrlConnection ----------

    private URLConnection usedUrlConnection = null;
    /**
     * Allows to connection to check request properties on the connection which
     * was used to send the request.
     *
     * @return
     */
    public URLConnection usedUrlConnection() {
        // Null until a URL returned by setup has been opened.
        return usedUrlConnection;
    }
}
