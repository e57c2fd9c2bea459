/*
 * Configures one handler from its attributes and supplies the callback object that does the
 * handler's work. afterInitCS reads the attributes, can create the callback early and looks up at
 * most one post-handler. loadExecutionClass creates a new callback instance by reflection on each
 * call. getSingletonExecutionClass creates one instance and keeps it for later calls. Read the
 * flag and class accessors only after afterInitCS has run, because only it sets their fields.
 */
package com.lanbelor.susi.core.service.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;

import java.util.Iterator;

public class SusiHandlerImpl extends SusiObjectImpl implements SusiHandler {
	private static final long serialVersionUID = 1L;

	/**
	 * Cached step key; it is read on first use, not in afterInitCS.
	 */
	private String handlerStackStep;

	private String executionClass;
	/**
	 * Transient, so after deserialization it is null and the next getSingletonExecutionClass call
	 * creates a new instance.
	 */
	private transient SusiHandlerExecutionCallBack execCallBack;
	private Boolean isSingleton;
	private Boolean isTransactionSingleton;
	private SusiHandler postHandler = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		executionClass = getAttrValNotNull( "executionClass" );
		isSingleton = getAttrValBool( "singleton", true );
		isTransactionSingleton = getAttrValBool( "transactionSingleton", true );

		// With preLoadSingleton set on a singleton handler, a bad class name fails during
		// initialization rather than on the first call.
		if(isSingleton && getAttrValBool( "preLoadSingleton", false )) {
			getSingletonExecutionClass();
		}

		Iterator<SusiHandler> it=new IteratorClassType(PostHandlerImpl.class,getChilds());
		postHandler=it.next();
		// The iterator yields only PostHandlerImpl children, and the code treats null from next()
		// as the end, so a second non-null result means two such children.
		if ( it.next()!=null ) {
			throw new CodeSystemException("only one PostHandler is allowed in one handler :"+buildCfgHierarchyInfo());
		}
		// When there is no PostHandlerImpl child, the object that getCI returns for "PostHandler"
		// is used instead, and that may be null.
		if ( postHandler==null ) {
			postHandler=(SusiHandler)getCI("PostHandler");
		}
		super.afterInitCS();
	}

	@Override
	public final String handlerStackStep() throws CodeSystemException {
		if ( handlerStackStep==null ) {
			handlerStackStep=getAttrValNotNull( "handlerStackStep" );
		}
		return handlerStackStep;
	}

	@Override
	public final String executionClass() {
		return executionClass;
	}

	@Override
	public final SusiHandlerExecutionCallBack getSingletonExecutionClass() throws CodeSystemException {
		// Created on the first call and returned on every later call.
		if ( execCallBack==null ) {
			execCallBack =loadExecutionClass();
		}
		return execCallBack;
	}

	@Override
	public final SusiHandlerExecutionCallBack loadExecutionClass() throws CodeSystemException {
		try {
			Class<?> c=Class.forName( executionClass );
			try {
				SusiHandlerExecutionCallBack callBack=(SusiHandlerExecutionCallBack)c.newInstance();
				// object(this) runs before classLoaded, so the classLoaded hook already has this
				// handler attached.
				callBack.object( this );
				callBack.classLoaded();
				return callBack;
			}
			catch ( InstantiationException e ) {
				throw new CodeSystemException("Unable to call the constrcutor of executionClass :"+executionClass,e);
			}
			catch ( IllegalAccessException e ) {
				throw new CodeSystemException("Unable to access executionClass :"+executionClass,e);
			}
		}
		catch ( ClassNotFoundException e ) {
			throw new CodeSystemException("Unable to laod executionClass :"+executionClass,e);
		}
	}

	@Override
	public final boolean isSingleton() {
		return isSingleton;
	}

	@Override
	public final boolean isTransactionSingleton() {
		return isTransactionSingleton;
	}

	@Override
	public SusiHandler postHandler() {
		return postHandler;
	}


	@Override
	public java.util.List<String> getAttrValStrgList(String name, String def) {
		try {
			// The checked CodeSystemException is rethrown as an unchecked
			// IllegalArgumentException, so callers need not declare it.
			return super.getAttrValStrgList(name, def);
		}
		catch (CodeSystemException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
