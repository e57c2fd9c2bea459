package com.lanbelor.config.interfaces.blockchain;

/**
 * Configuration of a Hyperledger Fabric client.
 */
public interface HLClientCfg {
}
