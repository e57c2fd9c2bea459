package com.lanbelor.exception;

import java.util.HashMap;
import java.util.Map;

import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.translog.log.msg.STL;

/**
 * The checked business exception: an entry of the error catalogue, a text and where it happened
 * (configuration path, URL or transaction location).
 */
public class SException extends Exception {

	private static final long serialVersionUID = 1L;

	private final SExceptionInfoBase info;
	private final String text;
	private final String location;
	private boolean logged = false;
	private boolean errorCallBackSuppressed = false;
	private int statusCode = -1;
	private Map<String, Object> customObjMap = null;

	public SException(SExceptionInfoBase info, String text) {
		this(info, text, (String) null, null);
	}

	public SException(SExceptionInfoBase info, String text, Throwable cause) {
		this(info, text, null, cause);
	}

	public SException(SExceptionInfoBase info, String text, String location) {
		this(info, text, location, null);
	}

	public SException(SExceptionInfoBase info, String text, String location, Throwable cause) {
		super(info + (text == null ? "" : " - " + text) + (location == null ? "" : " @ " + location), cause);
		this.info=info;
		this.text=text;
		this.location=location;
	}

	public SExceptionInfoBase getInfo() { return info; }

	public String getText() { return text; }

	public String getLocation() { return location; }

	/** Writes this exception once to the log at the level of its info. */
	public void log(STL l) {
		if (!logged && l != null) {
			logged=true;
			l.log(info.getLevel(), this);
		}
	}

	public boolean isLogged() { return logged; }

	/** A suppressed exception does not count as a failure of the transaction (error call-back contents stay back). */
	public void suppressErrorCallBack(boolean suppress) { errorCallBackSuppressed=suppress; }

	public boolean isErrorCallBackSuppressed() { return errorCallBackSuppressed; }

	/** HTTP status of a REST reply for this error; -1 when not set. */
	public void setStatusCode(int statusCode) { this.statusCode=statusCode; }

	public int getStatusCode() { return statusCode; }

	public Map<String, Object> getCustomObjMap() {
		if (customObjMap == null)
			customObjMap=new HashMap<>();
		return customObjMap;
	}

	/**
	 * What the caller may see: this exception when its info is externally returnable, else an
	 * InternalExternalException carrying the default external info (with the internal text only when
	 * returnInternalInfo).
	 */
	public SException toExternalException(boolean returnInternalInfo, SExceptionInfoBase defaultExternalInfo, STL l) {
		if (info.externalReturnable() == SExceptionInfo.ExternalReturnable.YES || defaultExternalInfo == null)
			return this;
		if (l != null)
			l.debug("exception " + info + " is not externally returnable - replaced by " + defaultExternalInfo);
		return new InternalExternalException(this, defaultExternalInfo, returnInternalInfo);
	}
}
