/*
 * Reads the client settings from the element's attributes once, when the configuration is loaded,
 * and hands them out unchanged through the HLClientCfg getters. Until afterInitCS has run, every
 * getter returns null.
 */
package com.lanbelor.susi.core.resource.blockchain;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.blockchain.HLClientCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element "HLClient": a Hyperledger Fabric client (attributes peerUrl, channel, chaincode, mspId, userName, userCert, userKey;
 * the two files are PEM, paths relative to the working directory).
 */
public class HLClientCfgImpl extends SusiResourceImpl implements HLClientCfg {

	private static final long serialVersionUID = -4418563290378106313L;

	private String peerUrl, channel, chaincode, mspId, userName, userCert, userKey;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		peerUrl = getAttrValNotNull("peerUrl");
		channel = getAttrValNotNull("channel");
		chaincode = getAttrValNotNull("chaincode");
		mspId = getAttrValNotNull("mspId");
		userName = getAttrValNotNull("userName");
		// The certificate and key paths are stored as written; nothing here checks that the files
		// exist, so a wrong path only shows up where they are read.
		userCert = getAttrValNotNull("userCert");
		userKey = getAttrValNotNull("userKey");
	}

	@Override
	public String peerUrl() {
		return peerUrl;
	}

	@Override
	public String channelName() {
		return channel;
	}

	@Override
	public String chaincodeName() {
		return chaincode;
	}

	@Override
	public String mspId() {
		return mspId;
	}

	@Override
	public String userName() {
		return userName;
	}

	@Override
	public String userCertPath() {
		return userCert;
	}

	@Override
	public String userKeyPath() {
		return userKey;
	}
}
