/*
 * Times named sections of code through one static map from key to StopwatchEntry. Start records
 * the current time for a key, and stop logs the elapsed milliseconds and then resets that time to
 * 0. The log level given to start is kept on the entry for stop to reuse, and log falls back to
 * DEBUG when that level is null.
 */
package com.lanbelor.stopwatch;

import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Stopwatch {

	protected static final Logger LOGGER = LogManager.getLogger(Stopwatch.class);
	protected static HashMap<String, StopwatchEntry> map = new HashMap<String, StopwatchEntry>(0);
	protected static final Level DEFAULT_LOG_LEVEL = Level.DEBUG;
	
	/**
	 * start with default log level
	 */
	public static void start(String key) {
		start(key, null);
	}
	public static void start(String key, Level logLevel) {
		StopwatchEntry entry = map.get(key);

		// Create a new entry only if none exists for the key
		if (entry == null) {
			entry = new StopwatchEntry();
		}
		// Restarting a key that already has an entry overwrites both its level and its start time,
		// so any earlier run that was never stopped is dropped.
		entry.setLogLevel(logLevel);
		entry.setStartTimeMillis(System.currentTimeMillis());
		map.put(key, entry);
		log(entry.getLogLevel(), key + " start");
	}

	/**
	 * stop with the log level given at start
	 */
	public static void stop(String key) {
		StopwatchEntry foundEntry = map.get(key);

		// A start time of 0 marks an entry that is already stopped, so calling stop twice in a row
		// throws the second time.
		if (foundEntry == null || foundEntry.getStartTimeMillis() == null || foundEntry.getStartTimeMillis() <= 0) {
			throw new IllegalStateException("Stopwatch has not been found or started for '" + key + "' !");
		} else {
			log(foundEntry.getLogLevel(), key + " " + (System.currentTimeMillis()-foundEntry.getStartTimeMillis()) + "ms");
			foundEntry.setStartTimeMillis(0L);
		}
	}

	protected static void log(Level logLevel, Object object) {
		Level logLevelToUse = DEFAULT_LOG_LEVEL;
		if (logLevel != null) {
			logLevelToUse = logLevel;
		}
		LOGGER.log(logLevelToUse, object);
	}
}
