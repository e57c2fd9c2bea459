/*
 * Maps each name in the HandlerStack enum to a single shared stack instance. A static block fills
 * the map when the class is loaded, and addStack can replace an entry afterwards.
 */
package com.lanbelor.susi.core.service.handler.stack;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.HashMap;

public class HandlerStackRegistry {

	public enum HandlerStack {
		SoapReceiving,
		HttpReceiving,
		Hl7Receiving,
		Sending,
		PrePost,
		Execution,

	}

	/**
	 * Keyed by the enum constant's name, so the String and enum lookups reach the same entries.
	 */
	private final static HashMap<String,SusiHandlerStackBase> handlerStacks=new HashMap<>();

	static {
		HandlerStackRegistry.handlerStacks.put( HandlerStack.SoapReceiving.name(), new SoapReceivingHandlerStack() );
		HandlerStackRegistry.handlerStacks.put( HandlerStack.Hl7Receiving.name(), new HL7ReceivingHandlerStack() );
		// HttpReceiving is served by ReceivingSimpleHandlerStack rather than a stack named after
		// it.
		HandlerStackRegistry.handlerStacks.put( HandlerStack.HttpReceiving.name(), new ReceivingSimpleHandlerStack() );
		HandlerStackRegistry.handlerStacks.put( HandlerStack.Sending.name(), new SendingHandlerStack() );
		HandlerStackRegistry.handlerStacks.put( HandlerStack.PrePost.name(), new PrePostHandlerStack() );
		HandlerStackRegistry.handlerStacks.put( HandlerStack.Execution.name(), new SimpleExecuteHandlerStack() );
	}

	public static void addStack( HandlerStack stackname, SusiHandlerStackBase stack ) {
		// Replaces any stack already registered under that name for every later lookup.
		HandlerStackRegistry.handlerStacks.put( stackname.name(), stack );
	}

	public static SusiHandlerStackBase handlerStack( String stackName ) throws CodeSystemException {
		// valueOf throws IllegalArgumentException for a string that is no constant, so the null
		// check covers only a valid name with no stack in the map.
		SusiHandlerStackBase stack=HandlerStackRegistry.handlerStack( HandlerStack.valueOf( stackName ) );
		if ( stack==null ) {
			throw new CodeSystemException("Unknown handlerStack :"+stackName);
		}
		return stack;
	}

	public static SusiHandlerStackBase handlerStack( HandlerStack stack ) {
		return HandlerStackRegistry.handlerStacks.get( stack.name() );
	}
}
