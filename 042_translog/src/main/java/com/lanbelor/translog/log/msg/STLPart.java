package com.lanbelor.translog.log.msg;

/**
 * A timed section of a transaction log (STL.startPart ... stopPart).
 */
public class STLPart {

	private final STLIdent ident;
	private final long start = System.currentTimeMillis();
	private long stop = -1;
	private boolean communicationPart = false;

	public STLPart(STLIdent ident) { this.ident=ident; }

	public STLIdent getIdent() { return ident; }

	/** Marks the part as time spent talking to a peer. */
	public void setIsCommunicationPart() { communicationPart=true; }

	public boolean isCommunicationPart() { return communicationPart; }

	void stop() { stop=System.currentTimeMillis(); }

	/** Duration in ms, up to now while running. */
	public long duration() { return (stop < 0 ? System.currentTimeMillis() : stop) - start; }

	@Override
	public String toString() { return ident.toString(); }
}
