/*
 * Holds the settings shared by client transports: endpoint, message length limit, buffer encoding,
 * audit serializer, an optional memory queue and an audit signer, which afterInitCS reads or
 * resolves. Subclasses set the endpoint and implement send and alive. It also resolves the
 * endpoint host through a time-limited cache; inetAddress, checkInetAddress and reNewInetAddress
 * share that cache through the inetAddress and lastInetAddressRefresh fields.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterGroup;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.config.interfaces.EndpointCfg;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.UDPE;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoATNA;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public abstract class TransportBase extends SusiObjectImpl implements Transport{

	private static final long serialVersionUID = 1L;
	private EndpointCfg endpoint;
	private int msgMaxLength;
	private String bufferEncoding;
	private AuditBase.AuditSerializers serializer;
	private AuditSigner auditSigner;
	/**
	 * A value of 0 resolves on every call, -1 keeps the first resolved address for good, and a
	 * positive value is the cache lifetime in milliseconds.
	 */
	private int inetAddressCacheTime = 0;
	private long lastInetAddressRefresh = 0;
	private InetAddress inetAddress;
	private ClientMemQueue queue = null;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// When the attributes are absent, the defaults are msgMaxLength -1, bufferEncoding UTF-8
		// and inetAddressCacheTime -1.
		this.msgMaxLength = getAttrValInt("msgMaxLength",-1);
		this.bufferEncoding = getAttrVal("bufferEncoding", "UTF-8");
		this.inetAddressCacheTime = getAttrValInt("inetAddressCacheTime",-1);
		if(getAttrVal("serializer")!=null){
			// The attribute must match an AuditSerializers constant name exactly; otherwise
			// Enum.valueOf throws IllegalArgumentException.
			this.serializer = AuditBase.AuditSerializers.valueOf(getAttrVal("serializer"));
		}
		//only one queue will be used for this transport
		List<ClientMemQueue> queues = new IteratorCOBFilter(new COBIteratorFilterClass(ClientMemQueue.class), getChilds()).getList();
		// More than one ClientMemQueue child is a configuration error; if there is none, queue
		// stays null.
		if(queues.size()>1){
			throw new CodeSystemException("only one AuditClientMemQueue can be used for one transport but found '"+queues.size()+"' :"+buildCfgHierarchyInfo());
		}else if(queues.size()>0){
			this.queue=queues.get(0);
		}
		// Looks up an active AuditSigner through the config hierarchy.
		this.auditSigner = (AuditSigner) filter.resolveHierarchical(new COBIteratorFilterGroup(new COBIteratorFilter[]{new COBIteratorFilterActive(), new COBIteratorFilterClass(AuditSigner.class)}));
		// The base initialization runs only after this class's own attributes have been set.
		super.afterInitCS();
	}
	
	@Override
	public EndpointCfg endpoint() {
		return this.endpoint;
	}
	
	@Override
	public boolean isTCPE() {
		return this.endpoint instanceof TCPE;
	}

	@Override
	public boolean isUDPE() {
		return this.endpoint instanceof UDPE;
	}

	@Override
	public boolean isWSE() {
		return this.endpoint instanceof WSE;
	}

	@Override
	public int msgMaxLength() {
		return this.msgMaxLength;
	}

	@Override
	public String bufferEncoding() {
		return this.bufferEncoding;
	}
	
	@Override
	public AuditBase.AuditSerializers serializer() {
		return this.serializer;
	}
	
	public ClientMemQueue queue() {
		return queue;
	}
	
	/**
	 * Must be called by the subclass before any host lookup, because reNewInetAddress reads the
	 * endpoint's host.
	 */
	protected void setEndpoint(EndpointCfg endpoint) {
		this.endpoint = endpoint;
	}
	
	protected void setMsgMaxLength(int msgMaxLength) {
		this.msgMaxLength = msgMaxLength;
	}

	public abstract void send(STL stl, TransportHandler msgHandler) throws SException;
	
	public InetAddress inetAddress(STL stl) throws SException {
		// The field is copied to a local so that all the checks below see one value, even if
		// another thread refreshes the field. Example: with inetAddressCacheTime at 5000, a
		// refresh 3000 ms ago returns the cached address, while a refresh 6000 ms ago leads to a
		// new lookup.
		InetAddress inetAddressTmp = this.inetAddress;
		long now = System.currentTimeMillis();
		if(this.inetAddressCacheTime==0){
			stl.trace("inetAddress - inetAddressCacheTime==0 - return new inetAddress");
			return reNewInetAddress(now, stl);
		}else{
			if (inetAddressTmp != null) {
				if(this.inetAddressCacheTime==-1){
					stl.trace("inetAddress - inetAddressCacheTime==-1 - return cached inetAddress");
					return inetAddressTmp;
				}else{
					long lastCheck = now - this.lastInetAddressRefresh;
					if (lastCheck <= this.inetAddressCacheTime) {
						stl.debug("inetAddress - return cached InetAddress - last check '" + lastCheck + ".ms' ago - inodeAddressCacheTime is :" + this.inetAddressCacheTime);
						return inetAddressTmp;
					} else {
						stl.debug("inetAddress - recheck inodeAddress - last check '" + lastCheck + ".ms' ago - inodeAddressCacheTime is :" + this.inetAddressCacheTime);
					}
				}
			}
		}
		// Reached when nothing is cached yet or when a positive cache time has expired.
		stl.trace("inetAddress - cached address is null - return new one");
		return reNewInetAddress(now, stl);
	}

	/**
	 * @param stl
	 * @throws SException
	 * @return null - if inetAddressCacheTime==-1, otherwise an InetAddress
	 */
	public InetAddress checkInetAddress(STL stl) throws SException {
		if(this.inetAddressCacheTime==-1){
			stl.trace("inetAddress - inetAddressCacheTime==-1 - do nothing and return null");
			return null;
		}else{
			return inetAddress(stl); 
		}
	}
	
	/**
	 * Resolves the endpoint host, then records the address and the refresh time passed in by the
	 * caller; if resolution fails, neither field changes.
	 */
	public InetAddress reNewInetAddress(long now, STL stl) throws SException {
		InetAddress inetAddressTmp = null;
		try {
			inetAddressTmp = InetAddress.getByName(this.endpoint.host());	
		} catch (UnknownHostException e) {
			// If name lookup fails, the host cannot be resolved and the call fails.
			throw new SException(SExceptionInfoATNA.UnableToResolveHostAndAddress, "host :" + this.endpoint.host(), buildCfgHierarchyInfo(), e);
		}
		this.lastInetAddressRefresh = now;
		this.inetAddress = inetAddressTmp;
		return inetAddressTmp;
	}

	@Override
	public AuditSigner getAuditSigner() {
		return auditSigner;
	}
	
	public abstract SusiBaseServiceImpl.StatusAliveRsp alive(STL l, SusiBaseServiceImpl service) throws SException;
}
