package com.lanbelor.susi.hl7.v2.util;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Client;
import com.lanbelor.translog.log.msg.STL;

import ca.uhn.hl7v2.util.Terser;

/**
 * Reads HL7 v2 values by terser path.
 */
public class V2TerserUtil {

	/**
	 * The value at path; a path the terser cannot read throws UnableToReadValueUsingTerser, or
	 * gives null (logged) when throwTerserError is false.
	 */
	public static String read(Terser terser, String path, STL stl, boolean throwTerserError, String cfgInfo) throws SException {
		try {
			return terser.get(path);
		} catch (Exception e) {
			if (throwTerserError)
				throw new SException(SExceptionInfoHL7V2Client.UnableToReadValueUsingTerser, path + " - " + e.getMessage(), cfgInfo, e);
			stl.notice("unable to read '" + path + "' (" + e.getMessage() + ") - value is null");
			return null;
		}
	}
}
