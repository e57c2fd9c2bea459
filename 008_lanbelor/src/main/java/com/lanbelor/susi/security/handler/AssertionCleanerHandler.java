package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

/**
 * This Handler is responsible for removing undesired cached security Assertions.<br/>
 */
public class AssertionCleanerHandler extends SOAPExecutionHandler<SusiTransactionInstance>
{

  /**
   * Filters the type of the Assertion to clean.
   */
  protected String assertionType = null;

  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
    // Required, so a missing "assertionType" fails when the handler is loaded rather than per
    // request.
    this.assertionType = this.handler().getAttrValNotNull("assertionType");
  }

  public HandlerTerminationCondition execute(SusiTransactionInstance trans) throws SException
  {
    try
    {
      // get the SAMLAssertionContainer from cache
      trans.stl().info("Getting the Assertion Container");
      // Never empty-handed: a transaction with nothing cached gets a fresh empty container, and
      // the handler then only logs that nothing was found.
      SAMLAssertionContainer container = getAssertionContainer(trans);

      // look for the assertion to remove based on its type
      trans.stl().info("Getting the Assertion of Type: " + this.assertionType);
      WrappedSAMLAssertion assertion = container.assertion(this.assertionType);

      if (assertion != null)
      {
        // remove the Assertion from the cache
        trans.stl().info("Removing the Assertion of Type: " + this.assertionType);
        container.remove(assertion);

        // check if the Assertion was successfully removed
        if (container.assertion(this.assertionType) != null)
        {
          // If any assertion of this type is still returned, for example a second one of the same
          // type, the handler fails instead of continuing.
          throw new Exception("Could NOT remove Assertion From Cache");
        }
        trans.stl().info("Assertion Removed");
      }
      else
      {
        // assertion was not found in the container
        trans.stl().info("No Assertion Found for the Type: " + this.assertionType);
      }
    }
    catch (Exception e)
    {
      // Every failure, including a container lookup error, leaves as this SException with the
      // configuration hierarchy attached.
      throw new SException(SExceptionInfoSTS.GenericProcessingException, handler().buildCfgHierarchyInfo(), e);
    }

    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Within one transaction every caller gets the same container cached under
   * "SAMLAssertionContainer". Removals made here are seen by later readers of that key.
   */
  protected final SAMLAssertionContainer getAssertionContainer(final SusiTransactionInstance trans) throws SException
  {
    try
    {
      // creates a new container if none is cached yet
      return (SAMLAssertionContainer) trans.data()
          .getCachedObject("SAMLAssertionContainer", key -> new SAMLAssertionContainer());
    }
    catch (Exception e)
    {
      throw new InternalExternalException(
          new SException(SExceptionInfoSoap.UnableToAddChacheObject, handler().buildCfgHierarchyInfo()),
          SExceptionInfoWSSE.WSSE_InvalidSecurity);
    }
  }

}
