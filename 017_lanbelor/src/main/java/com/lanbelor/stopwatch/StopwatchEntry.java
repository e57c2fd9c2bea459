package com.lanbelor.stopwatch;

import org.apache.logging.log4j.Level;

/**
 * The start time and log level of one running {@link Stopwatch} key.
 */
public class StopwatchEntry {

	protected Level logLevel;
	protected Long startTimeMillis;

	public Level getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

	public Long getStartTimeMillis() {
		return startTimeMillis;
	}

	public void setStartTimeMillis(Long startTimeMillis) {
		this.startTimeMillis = startTimeMillis;
	}
}
