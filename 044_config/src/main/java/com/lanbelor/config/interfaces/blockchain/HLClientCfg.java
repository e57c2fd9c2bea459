package com.lanbelor.config.interfaces.blockchain;

/**
 * Configuration of a Hyperledger Fabric client: the peer, the channel and chaincode, and the user's identity (MSP id, name,
 * PEM certificate and private key files).
 */
public interface HLClientCfg {

	/** the peer's endpoint, grpc://host:port (grpcs:// for TLS) */
	String peerUrl();

	String channelName();

	String chaincodeName();

	String mspId();

	String userName();

	String userCertPath();

	String userKeyPath();
}
