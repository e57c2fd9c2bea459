package com.lanbelor.susi.core.exception;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * A configured error (elements "Exception" and "Fault"): the exception info built from the
 * attributes level (default ERROR), display, code and externalReturnable (YES|NO, default YES).
 */
public class SusiExceptionCOB extends CI {

	private static final long serialVersionUID = 1L;

	private SExceptionInfoBase info = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		try {
			info = new SExceptionInfo(STLLevel.valueOf(getAttrVal("level", STLLevel.ERROR.name())), getAttrValNotNull("display"),
					getAttrValNotNull("code"), SExceptionInfo.ExternalReturnable.valueOf(getAttrVal("externalReturnable", SExceptionInfo.ExternalReturnable.YES.name())));
		} catch (IllegalArgumentException e) {
			throw new CodeSystemException("invalid level or externalReturnable in :" + buildCfgHierarchyInfo(), e);
		}
	}

	public SExceptionInfoBase getInfo() {
		return info;
	}
}
