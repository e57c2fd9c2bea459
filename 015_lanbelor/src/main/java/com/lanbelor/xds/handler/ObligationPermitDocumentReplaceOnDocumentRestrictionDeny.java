/*
 * Obligation handler that sets a flag once "true" has been stored under
 * TRANSACTION_CACHE_KEY_PRE_ENFORCE_DONE. It then marks submit transactions containing an RPLC or
 * UpdateAvailabilityStatus association by storing "true" under TRANSACTION_CACHE_KEY_IGNORE_DENY.
 * Both keys are public constants built from the simple class name, and the handler always
 * continues the chain.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.enforce.obligation.BaseObligationHandler;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class ObligationPermitDocumentReplaceOnDocumentRestrictionDeny extends BaseObligationHandler<XdsTransactionInstance> {

	public static final String TRANSACTION_CACHE_KEY_IGNORE_DENY = ObligationPermitDocumentReplaceOnDocumentRestrictionDeny.class.getSimpleName();
	public static final String TRANSACTION_CACHE_KEY_PRE_ENFORCE_DONE = ObligationPermitDocumentReplaceOnDocumentRestrictionDeny.class.getSimpleName()+"_PRE_ENFORCE_DONE";

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
	}
	
	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		// Concatenating with "" turns a missing entry into "null" and a Boolean true into "true",
		// so both a stored String "true" and Boolean true pass.
		if((""+(trans.data().getCachedObject(TRANSACTION_CACHE_KEY_PRE_ENFORCE_DONE))).equals("true")) {
			trans.stl().debug("TRANSACTION_CACHE_KEY_PRE_ENFORCE_DONE is TRUE => start to handle "+ObligationPermitDocumentReplaceOnDocumentRestrictionDeny.class.getSimpleName());
			// Only submit actions qualify; the flag is set here but never cleared.
			if(trans.isSubmitAction() && (trans.submitRequestParser().assocRelationTypeExists("RPLC") || trans.submitRequestParser().assocRelationTypeExists("UpdateAvailabilityStatus"))) {
				trans.stl().notice("is RPLC or UpdateAvailabilityStatus transaction => set "+ObligationPermitDocumentReplaceOnDocumentRestrictionDeny.class.getSimpleName()+" to TRUE");
				trans.data().storeCachedObject(TRANSACTION_CACHE_KEY_IGNORE_DENY, "true");
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

}
