package com.lanbelor.susi.core.service;

import com.lanbelor.translog.log.msg.STL;

/**
 * Told by SusiCfgImpl when the configuration is unloaded and when the new one is loaded.
 */
public interface SUSIServiceWatcher {

	public void unloaded(STL l);

	public void reloaded(STL l);
}
