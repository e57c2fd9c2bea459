/*
 * Runs the parent assertion validation but catches any Exception it throws, logging a short info
 * line and the trace with the exception. Whenever the parent returns or throws an Exception, the
 * handler chain continues.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

public class SilentAssertionValidationHandler extends AssertionValidationHandler
{
    @Override
    public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException
    {
       try
       {
           super.execute(trans);
       }
       catch(Exception e)
       {
           trans.stl().info("An error occured when validating the Saml Assertion, do nothing!");
           trans.stl().trace("The Assertion Validation Failed, do nothing", e);
       }
       // The parent's own return value is discarded, so CONTINUE is returned even if validation
       // succeeded.
       return HandlerTerminationCondition.CONTINUE;
    }
}
