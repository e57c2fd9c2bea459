/*
 * Configures a transaction from its attributes and sorts its handlers into the steps of its
 * handler stack. afterInitCS looks up the stack from the registry and creates one empty list per
 * step. It then files each handler into the list of its step, loads an optional error callback and
 * reads the log-action mode. handlerForStep returns a step's list by the step's position.
 * handleExceptionsBase prefers the error callback over handleExceptions. Call afterInitCS first,
 * because handlerForStep and actionForLog read the state it sets.
 */
package com.lanbelor.susi.core.service.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiObject;
import com.lanbelor.susi.core.SusiObjectImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiErrorExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.HandlerStackRegistry;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStackBase;
import com.lanbelor.susi.core.service.handler.stack.SusiHandlerStep;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;

public class SusiTransactionImpl extends SusiObjectImpl implements SusiTransaction {

	private static final long serialVersionUID=1471702769306008040L;

	/**
	 * Transient, so it is not serialized with the transaction.
	 */
	protected transient SusiHandlerStackBase handlerStack;

	public enum LogActionImpl {
		addSpecific,
		overwrite,
		doNotChange
	}

	// one list of handlers per step of the handler stack, indexed by step position
	protected ArrayList<ArrayList<SusiObject>> objectsForStep=new ArrayList<>();

	/**
	 * Filled on the first handlerStackName call from the handlerStack attribute.
	 */
	protected HandlerStackRegistry.HandlerStack handlerStackName;

	/**
	 * Chooses how actionForLog builds the logged action; it defaults to addSpecific.
	 */
	private LogActionImpl logActionImpl;

	/**
	 * Null when no errorHandlingClass attribute is set.
	 */
	protected transient SusiErrorExecutionCallBack errorCallBack;


	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// The step lists must exist before handlers are sorted into them, so initHandlerStack runs
		// first.
		initHandlerStack( HandlerStackRegistry.handlerStack( getAttrValNotNull( "handlerStack" ) ) );
		assigneHandlersToStep( filter.objectList() );

		// The callback is attached to this transaction before its classLoaded hook runs.
		errorCallBack=loadExecutionClass(getAttrVal("errorHandlingClass", null));
		logActionImpl=LogActionImpl.valueOf( getAttrVal("logActionImpl", LogActionImpl.addSpecific.name()) );
	}

	protected void initHandlerStack( SusiHandlerStackBase handlerStack ) {
		this.handlerStack=handlerStack;
		// Adds one empty list per step, so list index i holds the handlers for the step at
		// position i.
		for ( SusiHandlerStep step:handlerStack.steps() ) {
			objectsForStep.add( new ArrayList<SusiObject> () );
		}
	}

	/**
	 * Keeps only handlers and nested transactions and skips other objects. "ACT" reuses the
	 * position of the previous kept object; for example, a handler on a step at position 2
	 * followed by an "ACT" handler puts both in list 2. An "ACT" handler with no earlier kept
	 * object, or a key the stack does not know, gives -1 and makes the method throw.
	 */
	protected void assigneHandlersToStep( IteratorCOB<SusiObject> it ) throws CodeSystemException {
		int lastPos=-1;
		for ( SusiObject co:it ) {
			if ( co instanceof SusiHandler||co instanceof SusiTransaction ) {
				String handlerStackStep=co.getAttrValNotNull( "handlerStackStep" );
				int pos=-1;
				// "ACT" keeps the step of the previous handler
				if ( handlerStackStep.equals( "ACT" ) ) {
					pos=lastPos;
				}
				else {
					pos=handlerStack.posForKey( handlerStackStep );
				}
				if ( pos==-1 ) {
					throw new CodeSystemException("You are using an unsupported handlerStackStep '"+handlerStackStep+"' for the used handlerStack :"+getAttrValNotNull( "handlerStack" )+", handler:\n"+co);
				}
				// Remembered so that a following "ACT" handler can reuse it.
				lastPos=pos;
				objectsForStep.get( pos ).add( co );
			}
		}
	}

	private SusiErrorExecutionCallBack loadExecutionClass(String execClass) throws CodeSystemException {
		if ( execClass==null) {
			return null;
		}
		try {
			Class<?> c=Class.forName( execClass );
			try {
				SusiErrorExecutionCallBack callBack=(SusiErrorExecutionCallBack)c.newInstance();
				callBack.object( this );
				callBack.classLoaded();
				return callBack;
			}
			catch ( InstantiationException e ) {
				throw new CodeSystemException("Unable to instantiate executionClass :"+execClass,e);
			}
			catch ( IllegalAccessException e ) {
				throw new CodeSystemException("Unable to access executionClass :"+execClass,e);
			}
		}
		catch ( ClassNotFoundException e ) {
			throw new CodeSystemException("Unable to laod executionClass :"+execClass,e);
		}
	}

	@Override
	@SuppressWarnings( "element-type-mismatch" )
	public ArrayList<SusiObject> handlerForStep( SusiHandlerStep step ) throws CodeSystemException {
		// Indexed by the step's position, which matches the order of the lists made in
		// initHandlerStack.
		ArrayList<SusiObject> handlers=objectsForStep.get( step.getPosition() );
		if ( handlers==null ) {
			throw new CodeSystemException("Unsupported handlerStackStep :"+step.getKey()+" for handlerStack :"+getAttrValNotNull( "handlerStack" ));
		}
		return handlers;
	}

	@Override
	public HandlerStackRegistry.HandlerStack handlerStackName() throws CodeSystemException {
		if ( handlerStackName==null ) {
			handlerStackName=HandlerStackRegistry.HandlerStack.valueOf( getAttrValNotNull( "handlerStack" ) );
		}
		return handlerStackName;
	}

	@Override
	public SusiHandlerStackBase handlerStack() {
		return handlerStack;
	}


	@Override
	public SusiTransactionInstance createTransactionInstance( SusiTransactionData data, SusiService service, SusiTransaction transaction,STL stl ) throws SException{
		// The transaction instance receives the transaction passed in, not necessarily this
		// object.
		return new SusiTransactionInstanceImpl( data, transaction,stl, service );
	}

	/**
	 * When a configured error callback exists it alone decides the result, and handleExceptions is
	 * skipped.
	 */
	HandlerTerminationCondition handleExceptionsBase( SusiTransactionInstance trans, boolean partialErrors) throws SException {
		if ( errorCallBack!=null ) {
			return errorCallBack.execute( trans );
		}
		return handleExceptions( trans,  partialErrors);		
	}

	@Override
	public HandlerTerminationCondition handleExceptions( SusiTransactionInstance trans, boolean partialErrors ) throws SException{
		// With no override, errors do not stop processing.
		return HandlerTerminationCondition.CONTINUE;
	}

	@Override
	public String actionForLog( STL l ) {
		// With addSpecific, an action value of "send" and key "tx1" give "send.tx1". With
		// overwrite the result is "tx1", and with doNotChange it is null.
		if ( logActionImpl==LogActionImpl.addSpecific) {
			return l.getAction().value()+"."+getKey();
		}
		else if ( logActionImpl==LogActionImpl.overwrite) {
			return getKey();
		}
		else {// doNotChange
			return null;
		}
	}


}
