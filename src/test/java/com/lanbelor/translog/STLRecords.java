/*
 * Adds a capturing appender to the log4j logger config "STL" before each test and sets the level
 * given at construction. After each test it removes the appender and sets the level back to INFO.
 * Each formatted message that reaches the appender is added to the public records list.
 */
package com.lanbelor.translog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Test helper: collects the records written to the log4j logger "STL" at the given level (use with @RegisterExtension). */
public class STLRecords implements BeforeEachCallback, AfterEachCallback {

	/**
	 * A copy-on-write list lets the appender add records from any logging thread while the test
	 * reads them.
	 */
	public final List<String> records = new CopyOnWriteArrayList<>();
	private final Level level;
	private AbstractAppender capture;

	public STLRecords(Level level) {
		this.level = level;
	}

	private static LoggerConfig stlLogger() {
		return ((LoggerContext) LogManager.getContext(false)).getConfiguration().getLoggerConfig("STL");
	}

	@Override
	public void beforeEach(ExtensionContext context) {
		// A new appender is made for each test; its name "capture" is the key that afterEach uses
		// to remove it.
		capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
			@Override
			public void append(LogEvent event) {
				records.add(event.getMessage().getFormattedMessage());
			}
		};
		// log4j does not deliver events to an appender that has not been started.
		capture.start();
		// A null level and filter make the appender receive every event that reaches the logger
		// config.
		stlLogger().addAppender(capture, null, null);
		stlLogger().setLevel(level);
		((LoggerContext) LogManager.getContext(false)).updateLoggers();
	}

	@Override
	public void afterEach(ExtensionContext context) {
		stlLogger().removeAppender("capture");
		// The level is reset to INFO whatever it was before the test.
		stlLogger().setLevel(Level.INFO);
		((LoggerContext) LogManager.getContext(false)).updateLoggers();
	}
}
