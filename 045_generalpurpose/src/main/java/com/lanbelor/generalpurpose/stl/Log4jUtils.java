package com.lanbelor.generalpurpose.stl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.logging.log4j.core.config.Configurator;

/**
 * log4j 2 configuration, e.g. where the transaction log (logger "STL") is written.
 */
public class Log4jUtils {

	/** Configures log4j 2 from the file (XML, JSON, YAML or properties, by its extension). */
	public static void configureFile(File file) throws IOException {
		if (!file.isFile() || !file.canRead())
			throw new FileNotFoundException("no readable log4j configuration " + file.getAbsolutePath());
		Configurator.reconfigure(file.toURI());
	}
}
