package com.lanbelor.wstrust.claims;

import org.joda.time.DateTime;

/**
 * One treatment relationship (contact) of a TRS answer: its id (TRID), its contact type and its
 * date.
 */
public class TRContainer {

	private final String trid;
	private final String trtype;
	private final DateTime trdate;

	public TRContainer(String trid, String trtype, DateTime trdate) {
		this.trid = trid;
		this.trtype = trtype;
		this.trdate = trdate;
	}

	public String getTRTrid() {
		return trid;
	}

	public String getTRTrtype() {
		return trtype;
	}

	public DateTime getTRTrdate() {
		return trdate;
	}

	@Override
	public String toString() {
		return "TR[trid=" + trid + ", trtype=" + trtype + ", trdate=" + trdate + "]";
	}
}
