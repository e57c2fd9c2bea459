package com.lanbelor.susi.core;

/**
 * Registered with SusiCfgImpl.addDeployListeners; called when the configuration is undeployed.
 */
public interface DeploymentListener {

	public void undeploy();
}
