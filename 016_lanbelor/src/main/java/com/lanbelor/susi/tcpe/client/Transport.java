/*
 * Describes a client transport to its users: its endpoint config and endpoint kind, message length
 * limit, buffer encoding, audit serializer and signer, plus a stop hook.
 */
package com.lanbelor.susi.tcpe.client;

import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.config.interfaces.EndpointCfg;
import com.lanbelor.translog.log.msg.STL;

public interface Transport{
	
	public EndpointCfg endpoint();
	
	public boolean isTCPE();
	
	public boolean isUDPE();
	
	public boolean isWSE();
	
	public int msgMaxLength();
	
	public String bufferEncoding();
	
	public AuditBase.AuditSerializers serializer();
	
	public void stop(STL l);
	
	public AuditSigner getAuditSigner();

}
