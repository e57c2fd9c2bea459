/*
 * Validates one part of a SOAP message against XML Schema files named in the handler
 * configuration. classLoaded runs once, parses each file listed in "schemaFiles" into a DOM,
 * compiles them all into a single Schema, and reads which element to check. execute then picks the
 * request or response element according to the transaction phase, validates it, and turns any
 * failure into SchemaValidationFailed. If no schema files are configured, the schema stays null
 * and execute only logs a warning.
 */
package com.lanbelor.susi.soap.callbacks;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Element;

public class SchemaCheckHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {
	/**
	 * Chooses the element to validate: the body's root element, the whole body, or the header.
	 */
	enum WhatElement {ROOT_ELEM, BODY, HEADER};
	
	private Schema schema = null;
	private boolean reuseValidator = false;
	private WhatElement whatElem = WhatElement.ROOT_ELEM;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		String[] schemaFiles = handler().getAttrValStrgA("schemaFiles");
		// The "element" attribute must match a constant name exactly, so a value such as "root"
		// makes valueOf throw IllegalArgumentException while the class is loading.
		whatElem = WhatElement.valueOf(handler().getAttrVal("element",WhatElement.ROOT_ELEM.name()));
		Source[] schemas = null;
		if(schemaFiles!=null && schemaFiles.length>0) {
			try {
				// "stop" holds the start time, so each printed value is the milliseconds elapsed
				// since loading began.
				long stop = System.currentTimeMillis();
				schemas = new Source[schemaFiles.length];
			    XmlReader reader = new XmlReader();
				for(int i=0;i<schemaFiles.length;i++){
					String f = schemaFiles[i];
					System.out.println("read schema file :"+f+", after :"+(System.currentTimeMillis()-stop));
					// Each path is resolved through the handler's configuration file lookup and
					// parsed into a DOM, then wrapped as a DOMSource for the schema factory.
					schemas[i] = new DOMSource(reader.read(handler().cfgFileCore(f)));
				}
				System.out.println("start to get new Instance from schema factory, after :"+(System.currentTimeMillis()-stop));
				// The W3C XML Schema namespace URI selects an XSD schema factory.
				SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
				System.out.println("having schema factory - start new schema, after :"+(System.currentTimeMillis()-stop));
				// All sources are compiled together into one Schema, so a message is checked
				// against the combined definitions.
				schema = schemaFactory.newSchema(schemas);
				System.out.println("having schema, after :"+(System.currentTimeMillis()-stop));
			}catch(Exception e) {
				// Any read or compile error aborts class loading, so a bad schema file fails at
				// setup rather than at the first message.
				throw new CodeSystemException("Unable to load schema files",e);
			}
		}
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		if(schema!=null) {
			if(trans.stl().shouldLog().trace()) {
				trans.stl().trace("in request pahse use REQUEST '"+whatElem+"' to validate against schema");
			}
			// The error location is the transaction location plus this handler's key, for example
			// "/svc" and "check" give "/svc/check".
			validate(getElement(trans),trans.location()+"/"+handler().getKey(),trans.stl());
		}
		else {
			trans.stl().warn("having NULL schema - unable to validate the message - you should either add 'schemaFiles' to the handler or deactivate the handler");
		}
		return HandlerTerminationCondition.CONTINUE;
	}
	
	private Element getElement(SusiSoapTransactionInstance trans) throws SException {
		if(trans.isRequestPhase()) {
			trans.stl().debug("in request pahse use REQUEST '"+whatElem+"' to validate against schema");
			// ROOT_ELEM selects the body's root element, BODY the whole body, and any other value
			// the header; the response branch below follows the same mapping.
			return whatElem==WhatElement.ROOT_ELEM?trans.data().soapRqBodyRootElem():(whatElem==WhatElement.BODY?trans.data().soapRqBody():trans.data().soapRqHeader());
		}else {
			trans.stl().debug("in response pahse use RESPONSE '"+whatElem+"' to validate against schema");
			return whatElem==WhatElement.ROOT_ELEM?trans.data().soapRspBodyRootElem():(whatElem==WhatElement.BODY?trans.data().soapRspBody():trans.data().soapRspHeader());
		}
			
	}
	
	private void validate(Element elem,String location,STL l) throws SException {
		Source xmlFile = new DOMSource(elem);
		try {
			l.debug("reuse validator is "+reuseValidator+" - instantiate the validator again - start to validate message");
			// A new Validator is created for every call, because a JAXP Validator is not
			// thread-safe, whereas the compiled Schema can be shared.
			schema.newValidator().validate(xmlFile);
			l.trace("The message is valid ");
		}catch(Exception e) {
			// Both invalid content and validator errors end up here, carrying the validator's
			// message and the location built in execute.
			throw new SException(SExceptionInfo.SchemaValidationFailed,e.getMessage(),location,e);
		}
	}
}
