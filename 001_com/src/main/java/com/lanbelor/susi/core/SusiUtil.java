package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoCDR;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.serialize.ObjectSerializer;
import com.lanbelor.generalpurpose.utils.serialize.ObjectSerializerRsp;
import com.lanbelor.generalpurpose.utils.thread.BaseMultiRunnable;
import com.lanbelor.generalpurpose.utils.thread.MultiRunnableContainer;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.translog.log.msg.STL;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;

/**
 * Static helpers only; the class cannot be instantiated.
 */
public final class SusiUtil {

	private SusiUtil() {
		
	}
	
	
	/**
	 * 
	 * checks all threads of the container for errors
	 * 
	 * if one thread having an error we:
	 * 
	 * - the first error is registered for thrown
	 * 
	 * - all further errors are registered in STL
	 * 
	 * a thread having neither an error nor a response results in an exception
	 * 
	 * @param threadContainer
	 * @param stl
	 * @param cfgHierarchyInfo
	 * @throws SException 
	 */
	public static void checkThreadContainer4Error(MultiRunnableContainer<?,?> threadContainer, STL stl, String cfgHierarchyInfo) throws SException {
		// Only the first error found, in container order, is thrown; later errors are only logged.
		SException errorToThrow = null;
		
		for(Iterator<?> iterator = threadContainer.iterator(); iterator.hasNext();) {
			BaseMultiRunnable<?, ?> thread = (BaseMultiRunnable<?, ?>) iterator.next();
			
			if(thread.getError() != null) {
				if (errorToThrow == null) {
					if(thread.getError() instanceof SException == false) {
						/**
						 * we catch it and reset it as it will be rethrown
						 */
						errorToThrow = new SException(SExceptionInfo.UnexpectedError, thread.getError().getMessage(), cfgHierarchyInfo, thread.getError());
					}else {
						/**
						 * there was an exception thrown
						 * 
						 * rethrow it upon return
						 */
						errorToThrow = (SException)thread.getError();
					}
				}else {
					/**
					 * just log it - the first is thrown
					 */
					if(thread.getError() instanceof SException == false) {
						stl.error(thread.getError());
					}else {
						((SException)thread.getError()).log(stl);
					}
				}
			}else {
				/**
				 * not error is set - response should be set
				 */
				if(thread.getRsp() == null) {
					// A thread with neither an error nor a response is thrown at once, even when
					// an earlier error is already waiting; that earlier error is then lost.
					throw new SException(SExceptionInfo.UnexpectedError, thread.getThName()+" having NO error but response is null", cfgHierarchyInfo, thread.getError());
				}
			}
		}
		
		if(errorToThrow != null) {
			throw errorToThrow;
		}
	}

	
	
	/**
	 * Turns any serializer failure into an SException.
	 */
	public static ObjectSerializerRsp toByteArray(Object obj) throws SException {
		try {
			return ObjectSerializer.toByteArray(obj);
		}catch(Exception e) {
			throw new SException(SExceptionInfo.UnableToSerializeObjectToByteArray, e.getMessage(), "ObjectSerializer.toByteArray", e);
		}
	}
	
	public static Object toObject(byte[] ba, ObjectSerializerRsp.DeserialzerType type) throws SException {
		try {
			return ObjectSerializer.toObject(ba, type);
		}catch(Exception e) {
			throw new SException(SExceptionInfo.UnableToDeSerializeByteArrayToObject, e.getMessage(), "ObjectSerializer.toByteArray", e);
		}
	}
	
	/**
	 * The value of key in the JSON object (nested objects and arrays as JSONObject / JSONArray); a
	 * missing key fails when mandatory, else gives null.
	 */
	public static Object jsonValue(JSONObject json, String key, boolean mandatory) throws SException {
		try {
			return json.get(key, mandatory);
		}catch(JSONException e) {
			throw new SException(SExceptionInfoCDR.MandatoryAttributeMissing, "JSON key '" + key + "': " + e.getMessage(), "SusiUtil.jsonValue", e);
		}
	}
	
	/**
	 * The JSON object of a text.
	 */
	public static JSONObject jsonValueCreate(String json) throws SException {
		try {
			return new JSONObject(json);
		}catch(JSONException e) {
			throw new SException(SExceptionInfoCDR.UnableToCreateJsonObj, e.getMessage(), "SusiUtil.jsonValueCreate", e);
		}
	}
	
	/**
	 * 
	 * checks a passed certificate against expiration of validity dates
	 * 
	 * @param cert the cert to check
	 * @param stl logger
	 * @param cob a code object - just needed fo the cfg hierarchy info
	 * @param warnTime the time before expiry when to warn
	 * @param alertTime the time before expiry when to alert
	 * 
	 * @throws Exception
	 */
	public static void checkCertifcateTime(X509Certificate cert, STL stl, CodeObject cob, String warnTime, String alertTime) throws Exception {
		String certDetail= "IssuerDN:"+cert.getIssuerDN().getName()+", SubjectDN:"+cert.getSubjectDN().getName();
		stl.debug("check "+certDetail);
		
		stl.debug("alertTime "+alertTime+", warnTime :"+warnTime);
		
		Date now = new Date();
		
		// A certificate that is not yet valid is logged as critical, and the checks continue after
		// it.
		if(cert.getNotBefore().getTime() > now.getTime()) {
			stl.critical(new SException(SExceptionInfo.CertificateNotYetValid, "NotBefore '"+cert.getNotBefore()+"', NOW :"+now+", "+certDetail, cob.buildCfgHierarchyInfo()));
		}
		
		// An expired certificate returns here so it is not also reported as alert or warn.
		if(cert.getNotAfter().getTime() < now.getTime()) {
			stl.critical(new SException(SExceptionInfo.CertificateExpired, "NotAfter '"+cert.getNotAfter()+"', NOW :"+now+", "+certDetail, cob.buildCfgHierarchyInfo()));
			return;
		}

		stl.info(cob.buildCfgHierarchyInfo()+" - NotBefore and NotAfter are valid - NOW :"+now+", NotBefore '"+cert.getNotBefore()+"', NotAfter '"+cert.getNotAfter()+"'");

		// Alert is checked before warn, so the alert window is expected to be the shorter one.
		// Example: alert "7 days" and a certificate that expires in 3 days gives an alert and
		// skips the warn check.
		long alert = SUtil.toMillis(alertTime);
		if(cert.getNotAfter().getTime() < (now.getTime() + alert)) {
			stl.alert(new SException(SExceptionInfo.CertificateWillExpireAlert, "NotAfter '"+cert.getNotAfter()+"', NOW :"+now+", "+certDetail, cob.buildCfgHierarchyInfo()));
			return;
		}

		stl.info(cob.buildCfgHierarchyInfo()+" - did not hit certValidityTimeAlert :"+alertTime+", now :"+now); 

		long warn = SUtil.toMillis(warnTime);
		if(cert.getNotAfter().getTime() < (now.getTime() + warn) ) {
			stl.warn(new SException(SExceptionInfo.CertificateWillExpireWarn, "NotAfter '"+cert.getNotAfter()+"', NOW :"+now+", "+certDetail, cob.buildCfgHierarchyInfo()));
		}else {
			stl.info(cob.buildCfgHierarchyInfo()+" - did not hit certValidityTimeWarn :"+warnTime+", now :"+now);
		}
	}
	
}
