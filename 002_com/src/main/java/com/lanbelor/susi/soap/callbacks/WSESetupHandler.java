/*
 * Directs a SOAP transaction to be forwarded to a WSE configuration found in the handler's
 * configuration, and can overwrite attributes on the request body root element or on single
 * descendants of it. classLoaded reads the configuration once, and execute applies it to each
 * transaction. When revertChanges is on, execute registers an extra callback that writes the saved
 * previous values back. That callback shares two per-call maps with execute, so each transaction
 * restores only its own changes.
 */
package com.lanbelor.susi.soap.callbacks;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

public class WSESetupHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {
	/**
	 * Found by searching the handler configuration in classLoaded, unless wseCfg(WSE) already set
	 * it before then.
	 */
	private WSE wseCfg                  = null;
	private String fowardAction         = null;
	private CodeItem bodyAttributes     = null;
	private boolean revertChanges       = true;
	/**
	 * Stays null unless the "soapType" attribute is set, and is then passed to setForwardTo as is.
	 */
	private SusiHttpTransactionData.SusiSoapType type = null;
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// find the WSE element
		if(wseCfg==null){
			wseCfg = (WSE)handler().filter().findObject(new COBIteratorFilterClass(WSE.class),true,true);
		}
		fowardAction     = handler().getAttrVal("fowardAction", null);
		bodyAttributes   = handler().getCI("bodyAttributes");
		revertChanges    = handler().getAttrValBool("revertChanges", true);
		String soapType  = handler().getAttrVal("soapType", null);
		if(soapType!=null){
			// An unknown type name makes valueOf throw IllegalArgumentException during class
			// loading.
			type         = SusiHttpTransactionData.SusiSoapType.valueOf(soapType);
		}
	}
	
	/**
	 * Setting this before classLoaded runs skips the configuration search, because classLoaded
	 * only searches while the field is null.
	 */
	protected void wseCfg(WSE wseCfg){
		this.wseCfg = wseCfg;
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		trans.stl().info("set forward destination to "+wseCfg.toString()+", using fowardAction :"+fowardAction+", revertChanges :"+revertChanges+", bodyAttributes :"+(bodyAttributes!=null?bodyAttributes.getAttributes():"[]"));
		trans.setForwardTo(wseCfg, fowardAction, type);
		// now alter body root attributes
		if(bodyAttributes!=null){
			// These are created fresh on every call and captured by the revert callback, so
			// concurrent transactions do not share saved values.
			final CI oldBodyRootAttributes = new CI();
			final Map<String, String[]> oldTargets = new HashMap<String, String[]>();
			Element bodyRootElem = trans.data().soapRqBodyRootElem();
			Iterator<Map.Entry<String, String>> entries = bodyAttributes.getAttributes().entrySet().iterator();
			final boolean debug = trans.stl().shouldLog().debug();
			while(entries.hasNext()){
				Map.Entry<String, String> entry = entries.next();
				// The "key" and "elemName" entries are not treated as attributes to set.
				if(entry.getKey().equals("key")){
					continue;
				}
				if(entry.getKey().equals("elemName")){
					continue;
				}
				// The value has the form "value[,element[,namespace]]": "B" sets the attribute on
				// the body root, and "B,Item,urn:x" sets it on the single Item element in urn:x
				// below the root.
				String newValue[] = entry.getValue().split(",");
				Element usedElem  = getElement(bodyRootElem, newValue);
				String oldValue   = usedElem.getAttribute(entry.getKey());
				// DOM getAttribute returns "" for an absent attribute, so absent and empty
				// attributes are handled the same way, as null.
				if(oldValue!=null && oldValue.length()==0){
					oldValue = null;
				}
				if(debug){
					trans.stl().debug("setBodyRootElement attribute :"+entry.getKey()+", to :"+newValue[0]+", oldValue was :"+oldValue);
				}
				// only attributes with a non-empty old value are remembered for reverting
				if(oldValue!=null){
				  // The element and namespace parts are kept separately, so a revert resolves the
				  // same target element.
				  oldTargets.put(entry.getKey(), newValue);
				  // The rule that follows: an attribute that was absent or empty is never
				  // restored, so its new value stays after a revert.
				  oldBodyRootAttributes.setAttribute(entry.getKey(),oldValue!=null && oldValue.length()==0?null:oldValue);
				}
				// Only the first part of the comma-separated value is written, and the remaining
				// parts only select the target element.
				usedElem.setAttribute(entry.getKey(), newValue[0]);
			}
			if(revertChanges){
				// The callback is attached at the current handler step, and it captures the two
				// maps filled above.
				trans.addAdditionalCallBack(new ManualHandlerExecutionCallBack<SusiSoapTransactionInstance>() {
					@Override
					public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
						// The body root is read again from the transaction when the callback runs,
						// rather than reusing the element seen in execute.
						Element bodyRootElem = trans.data().soapRqBodyRootElem();
						Iterator<Map.Entry<String, String>> oldEntries = oldBodyRootAttributes.getAttributes().entrySet().iterator();
						boolean debug = trans.stl().shouldLog().debug();
						while(oldEntries.hasNext()){
							Map.Entry<String, String> entry = oldEntries.next();
							// Stored as the plain old value; the target element comes from oldTargets.
							String revertValue   = entry.getValue();
							// oldTargets uses the same keys as the saved attributes, so the same
							// element or namespace parts locate the same target element as before.
							Element usedElem     = getElement(bodyRootElem, oldTargets.get(entry.getKey()));
							String oldValue      = usedElem.getAttribute(entry.getKey());
							if(debug){
								trans.stl().debug("revertBodyRootElement attribute :"+entry.getKey()+", to :"+revertValue+", oldValue was :"+oldValue);
							}
							usedElem.setAttribute(entry.getKey(), revertValue);
						}
						return HandlerTerminationCondition.CONTINUE;
					}
				},trans.actHandlerStep());
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * A one-part value means the body root itself. Otherwise part two is the element name and the
	 * optional part three its namespace, and lookup errors become ElementIsNull with the handler's
	 * configuration hierarchy.
	 */
	private Element getElement(Element bodyRootElem, String[] newValue) throws SException {
		Element    usedElem        = null;
		if(newValue.length==1){
			return bodyRootElem;
		}
		String                 element         = newValue[1];
		String                 elementNS       = newValue.length>2?newValue[2]:null;
		if(element==null){
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry,"elementNS not null but element null", handler().buildCfgHierarchyInfo());
		}
		try {
			usedElem = STLSoapUtil.getSingleElem(elementNS, element, bodyRootElem, false, true);
		} catch (Exception e) {
			throw new SException(SExceptionInfoSoap.ElementIsNull,e.getMessage(),handler().buildCfgHierarchyInfo(), e);
		}
		return usedElem;
	}
}
