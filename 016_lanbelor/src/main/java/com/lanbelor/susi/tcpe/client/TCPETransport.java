/*
 * Sends messages over a TCP endpoint, either plain or TLS depending on the endpoint's security
 * setting, and keeps an optional pool of reusable connections. afterInitCS reads the endpoint and
 * the pool limits. send takes a free pooled socket or opens one through connect, lets a
 * TransportHandler write the request and read the reply, then puts the socket back into the pool
 * or closes it. The freeConnections list is shared by send, a background monitor that closes idle
 * or aged sockets, and stop, and they access it while synchronized on the list itself. alive opens
 * and closes one connection as a health check.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoA2R2Client;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.thread.pool.SThreadFactory;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.susi.core.service.StatusCheckRsp;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

public class TCPETransport extends TransportBase{

	private static final long serialVersionUID = 1L;
	/**
	 * Endpoint config, looked up as the required TCPE child in afterInitCS; the host, port,
	 * timeouts and security setting all come from it.
	 */
	private TCPE tcpe;
	/**
	 * Idle connections ready for reuse; send takes from index 0 and appends at the end, so the
	 * connection returned earliest is reused first.
	 */
	private List<PoolConnection> freeConnections = new ArrayList<PoolConnection>();
	/**
	 * Overwritten in afterInitCS, where a missing poolSize attribute gives 0, which turns pooling
	 * off.
	 */
	private int poolSize = 1;
	/**
	 * Milliseconds a pooled socket may sit unused before the monitor closes it; it is also the
	 * interval between monitor runs.
	 */
	private long idleTime = -1;
	/**
	 * Milliseconds after creation beyond which a pooled socket is no longer reused, checked both
	 * in send and in the monitor.
	 */
	private long maxAge = -1;
	private ScheduledExecutorService scheduledExecutorService = null;
	/**
	 * Set by stop; once it is true, send closes returned connections instead of pooling them.
	 */
	private boolean isShutdown = false;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Base attributes such as inetAddressCacheTime are read here, before the TCPE-specific
		// ones.
		super.afterInitCS();
		tcpe = (TCPE) getCINotNull("TCPE");
		// Makes the TCPE the endpoint that TransportBase resolves in checkInetAddress.
		setEndpoint(tcpe);
		this.poolSize = getAttrValInt("poolSize", 0);
		try {
			// The duration text is converted to milliseconds; text that SUtil.toMillis cannot
			// parse makes initialization fail, and the offending value appears in the message.
			this.idleTime = SUtil.toMillis(getAttrVal("idleTime", "30.seconds"));
		} catch (Exception e) {
			throw new CodeSystemException("unable to read idleTime :"+getAttrVal("idleTime", "30.seconds"), e);
		}
		try {
			this.maxAge = SUtil.toMillis(getAttrVal("maxAge", "10.minutes"));
		} catch (Exception e) {
			throw new CodeSystemException("unable to read maxAge :"+getAttrVal("maxAge", "10.minutes"), e);
		}		
	}

	public TCPE tcpe() {
		return tcpe;
	}

	/**
	 * Health check: opens one connection through connect, records a success check and closes the
	 * connection again. Any failure, including a config or name resolution error, is logged and
	 * recorded as an error check, and the method returns ERROR instead of throwing.
	 */
	@Override
	public SusiBaseServiceImpl.StatusAliveRsp alive(STL l, SusiBaseServiceImpl service) throws SException {
		Socket sslclientsocket;
		try {
			sslclientsocket = connect(l);
			try{
				service.addCheck(new StatusCheckRsp(this, true, STLLevel.INFO, "transport ["+buildCfgHierarchyInfo()+"] SSLSocket "+tcpe().host()+":"+tcpe().port()+" successfully verified"));
				return SusiBaseServiceImpl.StatusAliveRsp.SUCCESS;
			}finally{
				// The probe socket never goes into the pool; it is closed even after the success
				// result has been prepared.
				sslclientsocket.close();
			}
		} catch (Exception e) {
			l.error(e);
			service.addCheck(new StatusCheckRsp(this, false, STLLevel.ERROR, "Error checking SSLSocket "+tcpe().host()+":"+tcpe().port(), new SException(SExceptionInfoA2R2Client.A2R2Client_UnableToCheckTransport, e.getMessage(), buildCfgHierarchyInfo(), e)));
			return SusiBaseServiceImpl.StatusAliveRsp.ERROR;
		}		
	}
	
	/**
	 * @return a connected socket if tcpe is no secure, otherwise the returned socket is a ssl wrapped one
	 * @throws SException 
	 */
	private Socket connect(STL stl) throws SException{
		// Opens a trace part that the finally blocks of both branches stop; the nested
		// checkInetAddress part is stopped right after the lookup.
		stl.startPart(this.getClass(), "Socket.connect");
		SSLConfig sslConfig = null;
		try {
			// Only secure endpoints get an SSL config; a null sslConfig below selects the plain
			// socket path.
			if(tcpe.isSecure()){
				sslConfig = tcpe.sslConfig(SSLConfigType.Client);
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "ClientImpl.sendTCP", tcpe.cfgKey(), e);
		}
		stl.trace("Try to TCP connect to: "+tcpe.host()+":"+tcpe.port());
		if(sslConfig==null){
			stl.startPart(this.getClass(), "Socket.checkInetAddress");
			stl.trace("SSLConfig is null - using plain socket");
			// Fails early with an SException if the host cannot be resolved, unless
			// inetAddressCacheTime is -1, in which case no lookup happens.
			checkInetAddress(stl);
			stl.stopActPart();
			Socket s = new Socket();
			try{
				// The read timeout is set before connecting, so the TransportHandler's reads on
				// this socket are bounded by it.
				s.setSoTimeout(tcpe.readTimeout());
				SocketAddress addr = new InetSocketAddress(tcpe.host(), tcpe.port());
				s.connect(addr, tcpe.connecTimeout());					
				return s;
			}catch(Exception e){
				// Closes the unconnected socket so that a failed connect does not leave it open;
				// an error while closing is only logged.
				try { s.close(); } catch (IOException ce) { stl.warn(ce); }
				throw new SException(SExceptionInfo.UnableToSetupClientSocket, e.getMessage(),buildCfgHierarchyInfo(), e);
			}finally{
				stl.stopActPart();
			}
		}else{
			stl.startPart(this.getClass(), "ClientSSLSocket.checkInetAddress");
			stl.trace("SSLConfig is NOT null - using sslConfig :"+sslConfig.cfgKey());
			checkInetAddress(stl);
			stl.stopActPart();
			SSLSocket sslclientsocket = null;
			try {
				ClientSSLSocket client = new ClientSSLSocket();
				// Restricts the connection to the single TLS version named in the config.
				client.setProtocols(new String[]{sslConfig.tlsVersion()});
				// Builds the client SSL socket for the endpoint's host and port from the
				// configured cipher suites, key store and password, trust store and CRL.
				sslclientsocket = (SSLSocket) client.init(tcpe.port(), tcpe.host(),sslConfig.cipherSuites().toArray(new String[sslConfig.cipherSuites().size()]), sslConfig.keyStore().keyStore(), sslConfig.keyStore().keyStorePwd(), sslConfig.trustStore().trustStore(),sslConfig.crl().getCRL());				
				// The listener only logs handshake details and has no effect on the connection.
				addTLSHanshakeListener(sslclientsocket, stl);
				return sslclientsocket;
			} catch (Exception e) {
				throw new SException(SExceptionInfo.UnableToSetupClientSSLSocket, e.getMessage(),buildCfgHierarchyInfo(), e);
			}finally{
				stl.stopActPart();
			}
		}
	}
	
	/**
	 * Sends one message. When poolSize is above 0, the first free pooled socket is used if it is
	 * still open and younger than maxAge; otherwise a new socket is opened. For example, with
	 * maxAge at 600000 ms, a socket created 660000 ms ago is closed and replaced. The handler
	 * writes the request and then reads the reply on the same socket. Afterwards a pooled socket
	 * gets its last-use time stamped and goes back to the pool, unless stop has run or the pool is
	 * full.
	 */
	@Override
	public void send(STL stl, TransportHandler msgHandler) throws SException {
		boolean isTrace = stl.shouldLog().trace();
		PoolConnection sslclientsocket = null;
		boolean addAsPoolConnection = false;
		if(poolSize>0){
			addAsPoolConnection = true;
			synchronized (freeConnections) {
				if(freeConnections.size()>0){
					sslclientsocket = freeConnections.remove(0);
					// A closed or unconnected socket is dropped from the pool without closing it
					// again, and a new connection is opened below.
					if(sslclientsocket.socket.isClosed() || sslclientsocket.socket.isConnected()==false){
						stl.notice("TCPETransport - free connection from pool is already closed - did the server close the channel ? - open new connection for message");
						sslclientsocket = null;
					}else{
						if(System.currentTimeMillis()-sslclientsocket.created>maxAge){
							try { sslclientsocket.socket.close(); } catch (IOException e) { stl.warn(e); }
							sslclientsocket = null;
							if(isTrace){
								stl.trace("TCPETransport - free connection from pool reached maxAge, do not use connection from pool and open new connection");
							}
						}else{
							if(isTrace){
								stl.trace("TCPETransport - got free pool connection, available free connections :"+freeConnections.size());
							}
						}
					}
				}else{
					if(isTrace){
						stl.trace("TCPETransport - NO free pool connection available");
					}					
				}
			}
		}else{
			if(isTrace){
				stl.trace("TCPETransport - NO connection pool is used");
			}
		}
		
		if(sslclientsocket==null){
			stl.debug("TCPETransport - open new connection");
			// New sockets are marked for pooling only when pooling is on, so with poolSize 0 they
			// are closed after the exchange.
			sslclientsocket = new PoolConnection(connect(stl), addAsPoolConnection);
		}
		try {
			stl.startPart(this.getClass(), "ClientSSLSocket.send");
			msgHandler.writeData(sslclientsocket.socket.getOutputStream());
			msgHandler.readData(sslclientsocket.socket.getInputStream());
		}catch(Exception e){
			// Clearing the flag makes the finally block close this socket instead of returning a
			// socket whose exchange failed to the pool.
			sslclientsocket.poolConnection = false;
			throw new SException(SExceptionInfo.TCP_MSG_SEND_ERROR,e.getMessage(), buildCfgHierarchyInfo(), e);
		}finally {
			if(sslclientsocket!=null){
				if(sslclientsocket.poolConnection){
					sslclientsocket.lastUsedTime = System.currentTimeMillis();
					boolean closeSocket = false;
					synchronized (freeConnections) {
						// After stop, the socket is closed rather than pooled, so stop's cleanup
						// is not undone.
						if(isShutdown==false && freeConnections.size() <= poolSize){
							freeConnections.add(sslclientsocket);
							 if(isTrace){
								 stl.trace("TCPETransport - add used connection to pool for idleTime :"+this.idleTime);
							 }
						}else{
							 if(isTrace){
								 stl.trace("TCPETransport - poolSize '"+poolSize+"' reached do NOT add used connection to pool, close socket now");
							 }
							closeSocket = true;						
						}
					}
					if(closeSocket){
						try {
							// The socket is closed after the lock is released, so the lock is held
							// only for the list check.
							sslclientsocket.socket.close();
						} catch (IOException e) {
							stl.warn(e);
						}							
					}else{
						if(this.scheduledExecutorService==null){
							// The monitor is started lazily, on the first return of a socket to
							// the pool.
							startPoolConnectionMonitor(stl);
						}
					}
				}else{
					try {
						if(isTrace){
							stl.trace("TCPETransport - is NO pool connection - close now");
						}
						sslclientsocket.socket.close();
					} catch (IOException e) {
						stl.warn(e);
					}
				}
			}
			stl.stopActPart();
		}
	}
	
	/**
	 * Synchronized on the transport, so concurrent first returns create only one executor; a
	 * shut-down executor is replaced. The scheduled task first runs after idleTime milliseconds,
	 * then repeats every idleTime milliseconds, and each run hands the sweep to the same single
	 * thread.
	 */
	private synchronized void startPoolConnectionMonitor(final STL l) {
		if(poolSize<=0){
			return;
		}
		if(this.scheduledExecutorService==null || this.scheduledExecutorService.isShutdown()){
			l.trace("TCPETransport - startPoolConnectionMonitor for idleTime :"+idleTime);
			this.scheduledExecutorService = Executors.newScheduledThreadPool(1, new SThreadFactory("TCPETransportPool "+buildCfgHierarchyInfo()));
			this.scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {				
				@Override
				public void run() {
					scheduledExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							synchronized (freeConnections) {
								for (int i = 0; i < freeConnections.size(); i++) {
									PoolConnection c = freeConnections.get(i);
									long now = System.currentTimeMillis();
									// Example: with idleTime at 30000 ms, a socket last used 31000
									// ms ago is removed and closed, even if it is younger than
									// maxAge.
									if(now - c.lastUsedTime > idleTime || now - c.created > maxAge){
										try {
											// The socket is removed before it is closed, so even a
											// failing close leaves it out of the pool.
											freeConnections.remove(i);
											// Steps back so that the element shifted into slot i
											// by the removal is also checked.
											i--;
											c.socket.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}								
						}
					});					
				}
			}, idleTime, idleTime, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Logs the cipher suite, principals and certificates once the TLS handshake finishes, but only
	 * at debug level; local certificates are logged only when content tracing is also on. A peer
	 * that cannot be verified is logged at debug level and is not raised as an error here.
	 */
	private void addTLSHanshakeListener(SSLSocket sslclientsocket, final STL stl){
		sslclientsocket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
			@Override
			  public void handshakeCompleted(HandshakeCompletedEvent event) {
			    try {
				    if(stl.shouldLog().debug()){
					    stl.debug("ClientVerboseHandshakeListener start");
					    stl.debug("Ciphersuite for this connection: " + event.getCipherSuite());
					    if(stl.shouldLog().traceContent()){
							StringBuffer localCerts = new  StringBuffer();
						    Certificate[] localcerts = event.getLocalCertificates();
						    for (int i = 0; localcerts!=null && i < localcerts.length; i++) {
						      localCerts.append("localCert "+i+"\n");
						      localCerts.append(localcerts[i]);
						      localCerts.append("\n\n");
						    }
						    stl.trace(new STLContentString(localCerts.toString(), "localCertificates"));
					    }
					    stl.debug("Local principal: " + event.getLocalPrincipal());				    	
					    stl.debug("Remote Principal: " + event.getPeerPrincipal());
					    // The first peer certificate is the peer's own certificate, and it is cast
					    // to X.509.
					    X509Certificate cert = (X509Certificate)event.getPeerCertificates()[0];
					    String peer = cert.getSubjectDN().getName();
					    stl.debug("Name of the Subject DN: "+ peer);
					    stl.debug("Certificate issuer: " + cert.getIssuerDN());
					    stl.trace(new STLContentString(cert+"", "remoteCertificates"));
				    }
			    }
			    catch (SSLPeerUnverifiedException pue) { 
				    if(stl.shouldLog().debug()){
				    	stl.debug(":C Peer unverified :"+pue.getMessage());
				    }
			    }
			  }
		});
	}
	
	/**
	 * Wraps a socket together with its creation time, its last return time and whether it may go
	 * back to the pool; send clears that flag after a failed exchange.
	 */
	private static final class PoolConnection{
		private Socket socket = null;
		private final long created = System.currentTimeMillis();
		/**
		 * Stays -1 until send puts the connection into the pool for the first time.
		 */
		private long lastUsedTime = -1;
		private boolean poolConnection = false;
		private PoolConnection(Socket socket, boolean poolConnection) {
			this.socket = socket;
			this.poolConnection = poolConnection;
		}
	}
	
	/**
	 * Shuts down the monitor executor and, if a monitor exists, marks the transport as shut down
	 * so that sockets coming back from send are closed. It then closes and clears all free pooled
	 * sockets; sockets in use at that moment are not in the list.
	 */
	@Override
	public void stop(STL l) {
		if(scheduledExecutorService!=null){
			l.debug("shutdown poolMonitor for :"+buildCfgHierarchyInfo());
			scheduledExecutorService.shutdown();
			isShutdown = true;
		}
		synchronized (freeConnections) {
			for (PoolConnection c : freeConnections) {
				try { c.socket.close(); } catch (IOException e) { l.warn(e); }
			}
			freeConnections.clear();
		}
	}
}
