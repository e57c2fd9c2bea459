/*
 * Filters a query response by policy decision and, optionally, by patient ID. execute rejects any
 * transaction that is not a query, then enforceQuery builds one anonymous listener and hands it to
 * enforceXdsObj for the response's documents and, when the handler attribute enforceSubmissionSet
 * is true (default true), for its submission sets. Objects that are denied or whose PID does not
 * match are removed from the shared query response parser rather than failing the transaction. The
 * expected PID is read once, before either run, and the listener reads it as captured state.
 */
package com.lanbelor.xds.handler.enforce;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Iterator;

public class XdsQueryEnforcement extends EnforceXdsBase
{
  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();
  }

  @Override
  public HandlerTerminationCondition execute( XdsTransactionInstance trans ) throws SException
  {
    // A non-query transaction fails with UnsupportedAction, and the response parser is never
    // touched.
    if( !trans.isQueryAction() )
      throw new SException( SExceptionInfoEnforce.UnsupportedAction, "for handler " + handler().executionClass() + " only query is allowed",
          handler().buildCfgHierarchyInfo() );
    enforceQuery( trans );
    return HandlerTerminationCondition.CONTINUE;
  }

  private void enforceQuery( final XdsTransactionInstance trans ) throws SException
  {
    trans.stl().debug( "start to enforceQuery" );
    final XdsQueryRspParser parser = trans.queryResponseParser();
    final String pid;
    // When this setting is false, pid stays null, and enforceResult never reaches its PID
    // comparison.
    if( checkPIDFromAssertion() )
    {
      trans.stl().debug( "enforceRegister checkPIDFromAssertion == true - check against xspaPIDNN" );
      pid = xspaPIDNN( trans );
    }
    else
    {
      pid = null;
    }

    EnforceXdsObjectResult listener = new EnforceXdsObjectResult()
    {
      // Each object gets its own policy request from the transaction and that object; the
      // container argument is not used.
      public PEPResponse enforce( XdsObjBase obj, XdsContainerBase<?> container, EnforceUtil util ) throws SException
      {
        return util.buildRequestAndEnforce( trans, obj );
      }

      @Override
      public void enforceResult( XdsObjBase obj, XdsContainerBase<?> container, PEPResponse decision, Iterator<?> it, XdsTagBase pidTag )
          throws SException
      {
        // A deny removes only that object from the response and lets the query go on.
        if( !decision.permit() )
        {
          // A denied document that passes the local-author check stays in the response.
          if( checkIsLocalAuthorDocPassThrough( obj, trans.stl(), "enforceQuery - DocumentQueryDenied " ) )
            return;

          trans.stl().info( "enforceQuery - DocumentQueryDenied from XACML enforcement - Object ID: " + obj.getId() + " - remove from response" );
          // The caller's iterator is passed along so the parser can drop the object from the
          // collection being walked.
          parser.remove( obj, it );
        }
        else if( pid != null && pidTag != null )
        {
          // The tag is read with the flag set to true, and its value is compared as a String; for
          // example, metadata "B" against assertion PID "A" removes the object.
          String fromMetadata = (String)pidTag.read( obj, true ).value();
          //check if object matches with attribute from PID
          if( !fromMetadata.equals( pid ) )
          {
            trans.stl().debug(
                "enforceQuery - DocumentQueryDenied from PID enforcement - fromMetadata: " + fromMetadata + ", XSPA PID: " + pid );
            trans.stl().warn( "enforceQuery - DocumentQueryDenied from PID enforcement - Object ID: " + obj.getId() + " - remove from response" );
            parser.remove( obj, it );
          }
        }
        else
        {
          trans.stl().trace( "enforceQuery - checkPIDFromAssertion is false - query will not enforce the PID from the assertion against the metadata" );
        }
      }
    };

    // The same patient-assertion flag is used for both the document run and the submission-set
    // run.
    boolean citizen = isPatientAssertion( trans );

    // enforce Documents - denied ones are removed from the response
    enforceXdsObj( enforceDocCfg(), citizen, trans, parser.getDocs(), "documents", listener, parser, XdsDoc.T_PatId );

    // enforce Submission Sets - only if enabled in the handler configuration
    if( handler().getAttrValBool( "enforceSubmissionSet", true ) )
      enforceXdsObj( enforceSubSetCfg(), citizen, trans, parser.getSubSets(), "submission", listener, parser, XdsSubSet.T_PatId );
  }

}
