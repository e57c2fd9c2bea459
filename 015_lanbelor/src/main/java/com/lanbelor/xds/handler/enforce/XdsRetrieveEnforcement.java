/*
 * Enforces access on a retrieve request. Unlike the query handler, a policy deny aborts the whole
 * transaction. execute accepts only retrieve transactions. enforceRetrieve picks the expected PID
 * in a fixed order: the assertion PID when checkPIDFromAssertion is set, otherwise the request's
 * GlobalPatientID through the XDS service unless ignorePIDCheck is set, otherwise none. The
 * documents named in the request are looked up with docContainerFromCache and given to
 * enforceXdsObj with an anonymous listener. When the PID check finds a mismatch, the item is
 * removed from the retrieve request parser.
 */
package com.lanbelor.xds.handler.enforce;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Iterator;

public class XdsRetrieveEnforcement extends EnforceXdsBase
{

  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
  }

  @Override
  public HandlerTerminationCondition execute( XdsTransactionInstance trans ) throws SException
  {
    // A non-retrieve transaction fails with UnsupportedAction before any lookup.
    if( !trans.isRetrieveAction() )
      throw new SException( SExceptionInfoEnforce.UnsupportedAction, "for handler " + handler().executionClass() + " only retrieve is allowed",
          handler().buildCfgHierarchyInfo() );
    enforceRetrieve( trans );
    return HandlerTerminationCondition.CONTINUE;
  }

  private void enforceRetrieve( final XdsTransactionInstance trans ) throws SException
  {
    trans.stl().debug( "start to enforceRetrieve" );
    final XdsRetrieveRqParser parser = trans.retrieveRequestParser();
    final String pid;
    if( checkPIDFromAssertion() )
    {
      trans.stl().debug( "enforceRetrieve checkPIDFromAssertion == true - check against xspaPIDNN" );
      pid = xspaPIDNN( trans );
    }
    else if( !ignorePIDCheck() )
    {
      trans.stl().debug( "enforceRetrieve checkPIDFromAssertion == false - check against XDS cache" );
      pid = patIDFromRequest( parser, trans.serviceXds(), "GlobalPatientID" );
    }
    else
    {
      // pid is null only when ignorePIDCheck is true, and the PID check in enforceResult is
      // guarded by that same flag.
      pid = null;
    }
    // The objects enforced come from this cache container and not from the parser's items, yet
    // removals below are made on the parser.
    XdsDocs docs = docContainerFromCache( trans, trans.retrieveRequestParser().itemsToArray() );

    EnforceXdsObjectResult listener = new EnforceXdsObjectResult()
    {
      public PEPResponse enforce( XdsObjBase obj, XdsContainerBase<?> container, EnforceUtil util ) throws SException
      {
        return util.buildRequestAndEnforce( trans, obj );
      }

      @Override
      public void enforceResult( XdsObjBase obj, XdsContainerBase<?> container, PEPResponse decision, Iterator<?> it, XdsTagBase pidTag )
          throws SException
      {
        // The unique ID is read with the flag set to false and is used only in the log line and
        // the exception text.
        XdsValueString uid = XdsDoc.T_UniqueID.read( obj, false );
        if( !decision.permit() )
        {
          // The local-author pass-through is the only way a denied document avoids the exception.
          if( checkIsLocalAuthorDocPassThrough( obj, trans.stl(), "enforceRetrieve - DocumentRetrieveDenied " ) )
            return;

          trans.stl().warn( "enforceRetrieve - DocumentRetrieveDenied from XACML enforcement - Object ID:" + uid );
          // Throwing here stops enforcement of any later documents in the same request.
          throw new SException( SExceptionInfoXDS.DocumentRetrieveDenied, "" + uid, handler().buildCfgHierarchyInfo() );
        }

        // This step is skipped when no PID tag is given or when ignorePIDCheck is set, whichever
        // way pid was chosen.
        if( pidTag != null && !ignorePIDCheck() )
        {
          if( !pidTag.read( obj, true ).equals( pid ) )
          {
            trans.stl().info( "enforceRetrieve - DocumentQueryDenied from PID enforcement - Object ID:" + obj.getId() + " - remove from response" );
            parser.remove( obj, it );
          }
        }
      }
    };

    // The patient-assertion flag is passed to enforceXdsObj along with the cached documents.
    boolean citizen = isPatientAssertion( trans );

    enforceXdsObj( enforceDocCfg(), citizen, trans, docs, "documents", listener, parser, XdsDoc.T_PatId );
  }

}
