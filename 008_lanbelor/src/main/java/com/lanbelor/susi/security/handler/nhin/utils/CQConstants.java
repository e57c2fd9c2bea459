/*
 * Holds a single shared string constant naming the Timestamp element for signature handling.
 */
package com.lanbelor.susi.security.handler.nhin.utils;

public class CQConstants {

	public static final String SIGNATURE_TIMESTAMP_NODE_NAME = "Timestamp";

}
