/*
 * Holds the home community ID, repository unique ID and language code read from the ODDAuditConfig
 * configuration, as a lazily created singleton. Creating the instance initializes COBClassModelODD
 * and then calls reload. reload loads the configuration once, registers a ConfigurationReloader,
 * and copies the three values into volatile fields that the getters return.
 */
package com.lanbelor.xds.handler.odd;

import com.lanbelor.codesystem.model.CS;
import com.lanbelor.restfulatna.client.configuration.cs.ConfigurationReloader;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ODDAuditConfiguration {
	
	/**
	 * Volatile so that the double-checked locking in getInstance sees a fully built instance.
	 */
	private static volatile ODDAuditConfiguration instance = null;
	
	private volatile String homeCommunityId;
	private volatile String repositoryUniqueId;
	private volatile String language;
	
	/**
	 * Static and loaded on the first reload. reload(SusiCfg) replaces it.
	 */
	private static SusiCfg susiCfg = null;
	
	private static final String CONFIG_NAME = "ODDAuditConfig";
	
	private static ODDAudit configuration;

	private final Logger l = LogManager.getLogger(ODDAuditConfiguration.class);
	


	public synchronized void reload() throws Exception {
		// The configuration is fetched and the listener registered only on the first call; later
		// calls reuse the same cfg.
		if(susiCfg == null)  {
			susiCfg = new SUSICfgAccess(CONFIG_NAME).cfg();
			addListener(susiCfg, new ConfigurationReloader());
		}
		configuration = (ODDAudit) susiCfg.filter().resource(CONFIG_NAME);
		
		// Readers of the getters see the old values until this copies the new ones in.
		doStartup();
		
	}

	private void doStartup() throws Exception {
		l.info("Loading a new configuration");
		
		homeCommunityId = configuration.getHomeCommunityID();
		repositoryUniqueId = configuration.getRepositoryUniqueID();
		language = configuration.getLanguageCode();
	}
	
	public synchronized void reload(SusiCfg cs) throws Exception {
		susiCfg = cs;
		addListener(susiCfg, new ConfigurationReloader()); 
		reload();
	}

	/**
	 * Adds the given {@link ConfigurationReloader} to the cfg, unless one is already registered.
	 * 
	 * @param susiCfg2 the configuration to register the listener at
	 * @param listener the reloader to add
	 */
	private void addListener(SusiCfg susiCfg2, ConfigurationReloader listener) {
		boolean found = false;
		// If the cast to CS or the listener lookup throws, found stays false and a new reloader is
		// added anyway.
		try {
			found = ((CS) susiCfg2).listeners().stream().filter(x -> x instanceof ConfigurationReloader).findAny().isPresent();
		} catch (Exception e) {
			// ignore
		}
		if(!found)
			susiCfg2.addListener(listener);
	}
	
	/**
	 * @return singleton
	 */
	public static ODDAuditConfiguration getInstance() {
        if (instance == null) {
            synchronized (ODDAuditConfiguration.class) {
                if (instance == null) {
					try {
						instance = new ODDAuditConfiguration();
					} catch (Exception e) {
						// The constructor already wraps any Throwable in an IllegalStateException,
						// and this wraps it a second time.
						e.printStackTrace();
						throw new IllegalStateException("Unable to instantiate the ODDAuditConfiguration: "+ e.getMessage(), e);
					}
                }
            }
        }
		return instance;
	}

	private ODDAuditConfiguration() {
		try {
			long start = System.currentTimeMillis();
			COBClassModelODD.init();
			
			reload();
			long stop = System.currentTimeMillis();
			long time = stop - start;
			l.debug("Loading configuration took: " + time);
		} catch (Throwable e) {
			throw new IllegalStateException("Unable to get the configuration: "+ e.getMessage(), e);
		}
	}

	
	public String getHomeCommunityId() {
		return homeCommunityId;
	}
	
	public String getRepositoryUniqueId() {
		return repositoryUniqueId;
	}
	
	public String getLanguage() {
		return language;
	}
	


}
