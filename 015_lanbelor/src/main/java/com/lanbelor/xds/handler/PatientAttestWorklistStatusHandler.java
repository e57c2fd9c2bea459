/*
 * Serves an HTTP endpoint over a patient attest cache, which is found among the handler's child
 * configuration objects when the class loads. Each request is checked for a 'clear' parameter,
 * then 'status', then 'patientID', and only the first one present is acted on. These clear the
 * cache, report the total entry count with how many are in progress, or flip one patient's
 * in-progress flag. Every branch writes a small JSON-like body, flushes it and ends the
 * transaction.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
import com.lanbelor.cache.entry.ObjectCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Set;

public class PatientAttestWorklistStatusHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
	
	/**
	 * Set once in classLoaded, which fails if it is missing, so execute can use it without a null
	 * check.
	 */
	private SusiBaseCacheProvider patientAttestCacheProvider = null;
		
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Takes any child that is a SusiBaseCacheProvider; if there are several, findAny does not
		// define which one is chosen.
		this.patientAttestCacheProvider = (SusiBaseCacheProvider) handler().getChilds().stream().filter(SusiBaseCacheProvider.class::isInstance).findAny().orElse(null);		
		if (this.patientAttestCacheProvider == null) throw new CodeSystemException("PatientAttestCache can not be NULL!");
	}
	
	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance transaction) throws SException {
		HttpServletRequest httpRequest = transaction.data().httpRq();
		HttpServletResponse httpResponse = transaction.data().httpRsp();
		try {
			String clear = httpRequest.getParameter("clear");
			// The parameter only has to be present; its value, even an empty one, is ignored, and
			// the same holds for 'status'.
			if (clear != null) {
				new ObjectCacheAccess(transaction.stl(), this.patientAttestCacheProvider).clear();
				httpResponse.getOutputStream().write("{\"clear\":success}".getBytes());
				httpResponse.flushBuffer();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
			}
			String status = httpRequest.getParameter("status");
			if (status != null) {
				Set<Object> patientIDs = this.patientAttestCacheProvider.keySet(transaction.stl());
				PatientAttestWorklistItem worklistItem = null;
				int progressCounter = 0;
				// Each key is fetched through a fresh ObjectCacheAccess and cast, so every cached
				// value must be a PatientAttestWorklistItem. Example: three entries with one in
				// progress give total 3 and inProgess 1.
				for (Object patientID : patientIDs) {
					worklistItem = (PatientAttestWorklistItem) new ObjectCacheAccess(transaction.stl(), this.patientAttestCacheProvider).get((String) patientID);
					if (worklistItem.isInProgress()) progressCounter++;
				}
				httpResponse.getOutputStream().write(("{\"total\":"+patientIDs.size()+", \"inProgess\":"+progressCounter+"}").getBytes());
				httpResponse.flushBuffer();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
			}
			String patientID = httpRequest.getParameter("patientID");
			// An empty patientID falls through to the same '-' reply as a missing one.
			if (patientID != null && !patientID.isEmpty()) {
				transaction.stl().debug("Get PatientID "+patientID+" from cache");
				PatientAttestWorklistItem worklistItem = (PatientAttestWorklistItem) new ObjectCacheAccess(transaction.stl(), this.patientAttestCacheProvider).get(patientID);
				if (worklistItem == null) {
					httpResponse.getOutputStream().write("{\"patientid\":-}".getBytes());
					httpResponse.flushBuffer();
					return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
				}
				transaction.stl().debug("Change PatientID "+patientID+" progress "+worklistItem.isInProgress());
				// The entry is removed and then added again under the same patientID key, so the
				// cache holds the toggled item.
				new ObjectCacheAccess(transaction.stl(), this.patientAttestCacheProvider).remove(""+patientID);
				worklistItem.setIsInProgress(!worklistItem.isInProgress());
				new ObjectCacheAccess(transaction.stl(), this.patientAttestCacheProvider).add(new ObjectCacheEntry(""+patientID, worklistItem));
				transaction.stl().debug("Set PatientID progress "+worklistItem.isInProgress());
				httpResponse.getOutputStream().write(("{\"patientid\":"+patientID+", \"progress\":"+worklistItem.isInProgress()+"}").getBytes());
				httpResponse.flushBuffer();
				return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
			}			
			// Reached only when none of the three parameters selected a branch.
			httpResponse.getOutputStream().write("{\"patientid\":-}".getBytes());
			httpResponse.flushBuffer();
		} catch (IOException e) {
			throw new SException(
					new SExceptionInfo(
							STLLevel.ERROR, 
							e.getMessage(),
							e.getMessage()
							), "PatientAttestWorklistGetHandler",
					e);
		}
		return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
	}

}
