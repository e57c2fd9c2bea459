/*
 * Hands out one waiting patient from the patient-attest worklist cache per HTTP request. It walks
 * the cache keys, and the first entry whose item is not in progress is marked in progress. That
 * patient is then returned as JSON, together with the total number of cached patients. The add
 * handler creates entries as not in progress, and the delete handler removes them only after this
 * marking. When the cache is empty or every entry is in progress, the body carries "-" as the
 * patient ID.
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

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Set;

public class PatientAttestWorklistGetHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

	private SusiBaseCacheProvider patientAttestCacheProvider = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		patientAttestCacheProvider = (SusiBaseCacheProvider) handler().getChilds().stream().filter(SusiBaseCacheProvider.class::isInstance).findAny().orElse(null);
		if (patientAttestCacheProvider == null) {
			throw new CodeSystemException("PatientAttestCache can not be NULL!");
		}
	}

	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance transaction) throws SException {

		HttpServletResponse httpResponse = transaction.data().httpRsp();
		httpResponse.setContentType("application/json");

		try {

			// The key set is taken once, and total counts every cached patient, in progress or
			// not; three keys with one waiting entry return that patient with total 3.
			Set<Object> patientIDs = patientAttestCacheProvider.keySet(transaction.stl());
			for (Object patientID : patientIDs) {

				// Every request through this handler locks the same provider, so the check, remove
				// and re-add run as one step and two requests here cannot hand out the same
				// patient.
				synchronized (patientAttestCacheProvider) {
				Object obj = new ObjectCacheAccess(transaction.stl(), patientAttestCacheProvider).get((String)patientID);
				PatientAttestWorklistItem worklistItem = (PatientAttestWorklistItem)obj;
				if (! worklistItem.isInProgress()) {
					transaction.stl().debug("Get PatientID " + patientID + " from cache");
					// The updated item is written back by removing and re-adding the entry under
					// the same key.
					new ObjectCacheAccess(transaction.stl(), patientAttestCacheProvider).remove("" + patientID);
					worklistItem.setIsInProgress(true);
					new ObjectCacheAccess(transaction.stl(), patientAttestCacheProvider).add(new ObjectCacheEntry("" + patientID, worklistItem));
					transaction.stl().debug("Set PatientID " + patientID + " in progress");
					httpResponse.getOutputStream().write(("{\"patientid\":" + patientID + ", \"total\":" + patientIDs.size() + "}").getBytes());
					httpResponse.flushBuffer();
					// Only one patient is returned per request.
					return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
				}
				}
			}

			httpResponse.getOutputStream().write(("{\"patientid\":-, \"total\":" + patientIDs.size() + "}").getBytes());
			httpResponse.flushBuffer();

		} catch (IOException e) {
			// Write failures are wrapped into an SException at ERROR level, with the class name as
			// context.
			throw new SException(new SExceptionInfo(STLLevel.ERROR, e.getMessage(), e.getMessage()), PatientAttestWorklistGetHandler.class.getSimpleName(), e);
		}
		return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
	}
}
