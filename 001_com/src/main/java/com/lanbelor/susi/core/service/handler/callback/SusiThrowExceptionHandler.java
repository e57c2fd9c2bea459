/*
 * Turns a handler's attributes into a fixed exception: classLoaded builds the exception info once,
 * and every execute call throws it.
 */
package com.lanbelor.susi.core.service.handler.callback;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

/**
 * Callback whose execute always throws an SException built from the handler's level, display,
 * code and externalReturnable attributes.
 */
public class SusiThrowExceptionHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {

	private SExceptionInfoBase eInfo=null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// level defaults to ERROR and externalReturnable to YES, while display and code must be
		// present; a value that names no constant makes valueOf throw while the class is loading.
		eInfo=new SExceptionInfo(STLLevel.valueOf(handler().getAttrVal( "level", STLLevel.ERROR.name() )),handler().getAttrValNotNull( "display" ),handler().getAttrValNotNull( "code" ),SExceptionInfo.ExternalReturnable.valueOf(handler().getAttrVal( "externalReturnable", SExceptionInfo.ExternalReturnable.YES.name() )));
	}

	@Override
	public HandlerTerminationCondition execute( SusiTransactionInstance trans ) throws SException {
		// Never returns normally, and the text attribute is read again on each call, so it may be
		// null.
		throw new SException(eInfo,handler().getAttrVal( "text", null ),handler().buildCfgHierarchyInfo());
	}

}
