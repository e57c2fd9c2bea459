package com.lanbelor.xds.parser.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

/** New unique ids as OIDs: 2.25 followed by a random UUID as a number (ISO/IEC 9834-8). */
public final class OIDFactory {

	private static final OIDFactory INSTANCE = new OIDFactory();

	private OIDFactory() {
	}

	public static OIDFactory getInstance() {
		return INSTANCE;
	}

	public String newOID() {
		UUID u = UUID.randomUUID();
		byte[] b = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
		return "2.25." + new BigInteger(1, b);
	}
}
