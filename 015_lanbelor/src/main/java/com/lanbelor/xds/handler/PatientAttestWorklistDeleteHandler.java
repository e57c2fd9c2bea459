/*
 * Handles an HTTP request that removes one patient from the patient-attest worklist cache and
 * answers with a small JSON status. The patientID parameter is looked up in the cache provider
 * taken from the handler's children in classLoaded. The entry is removed only when it is marked in
 * progress, which the get handler sets when it hands a patient out. The transaction stops after
 * the response in every non-exception path.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectCacheAccess;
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

public class PatientAttestWorklistDeleteHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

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

		HttpServletRequest httpRequest = transaction.data().httpRq();
		HttpServletResponse httpResponse = transaction.data().httpRsp();
		// The content type is set before any body is written, since flushBuffer commits the
		// response headers.
		httpResponse.setContentType("application/json");

		try {

			String patientID = httpRequest.getParameter("patientID");
			// Status 0: an in-progress entry was removed. Status 1: the entry exists but is not in
			// progress and is kept. Status 2: no entry for the ID. Status 3: the parameter is
			// missing or empty.
			if (patientID != null && !patientID.isEmpty()) {
				transaction.stl().debug("Remove PatientID " + patientID + " from cache");
				PatientAttestWorklistItem worklistItem = (PatientAttestWorklistItem) new ObjectCacheAccess(transaction.stl(), patientAttestCacheProvider).get(patientID);
				if (worklistItem != null) {
					if (worklistItem.isInProgress()) {
						// A fresh ObjectCacheAccess is made per call; only the provider is shared.
						new ObjectCacheAccess(transaction.stl(), patientAttestCacheProvider).remove(patientID);
						httpResponse.getOutputStream().write(("{\"patientid\":" + patientID + ", \"status\":0}").getBytes());
						httpResponse.flushBuffer();
					} else {
						httpResponse.getOutputStream().write(("{\"patientid\":" + patientID + ", \"status\":1}").getBytes());
						httpResponse.flushBuffer();
					}
				} else {
					httpResponse.getOutputStream().write(("{\"patientid\":" + patientID + ", \"status\":2}").getBytes());
					httpResponse.flushBuffer();
				}
			} else {
				httpResponse.getOutputStream().write("{\"patientid\":-, \"status\":3}".getBytes());
				httpResponse.flushBuffer();
			}
		} catch (IOException e) {
			// Write failures are wrapped into an SException at ERROR level, with the class name as
			// context.
			throw new SException(new SExceptionInfo(STLLevel.ERROR, e.getMessage(), e.getMessage()), PatientAttestWorklistDeleteHandler.class.getSimpleName(), e);
		}
		return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;
	}
}
