/*
 * Enforces submit-type transactions along three paths: delete, which needs allowDelete; update;
 * and register/provide, which covers everything else. The settings come from handler attributes in
 * classLoaded. Update and delete use no listener: they query the registry for the target documents
 * with xqDocumentsForUpdate and check author and PID through checkAuthorAndPIDInUpdateDocs.
 * Register runs policy checks on root documents and submission sets with one shared listener,
 * which resolves the PID lazily. It then calls enforceWriteChildWithParent for documents that were
 * not enforced as roots.
 */
package com.lanbelor.xds.handler.enforce;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.parser.XdsDeleteRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsAssocs;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class XdsWriteEnforcement extends EnforceXdsBase
{
  /**
   * classLoaded overwrites these initial values, except requireCacheForSubmit, which it never sets
   * and so stays true.
   */
  private boolean allowDelete = false;
  /**
   * These are regular expressions passed to assocAllowed, one for update requests and one for
   * provide requests.
   */
  private String allowedUpdateAssocTypes = ".*UpdateAvailabilityStatus";
  private String allowedProvideAssocTypes = ".*HasMember|.*RPLC|.*XFRM";
  private boolean ignoreUnknownDeleteObject = false;
  /**
   * The status is tested with String.matches, so it must match the whole string; classLoaded
   * replaces null with the Approved status URN.
   */
  private String allowedNewStatus = null;
  private boolean requireSubmitRootDocument = true;
  private boolean requireCacheForDelete = true;
  private boolean requireCacheForUpdate = true;
  private boolean requireCacheForSubmit = true;
  private boolean requirePolicyForDelete = true;

  @Override
  public void classLoaded() throws CodeSystemException
  {
    super.classLoaded();

    ignoreUnknownDeleteObject = handler().getAttrValBool( "ignoreUnknownDeleteObject", false );
    requirePolicyForDelete = handler().getAttrValBool( "requirePolicyForDelete", true );
    // The default here is false, which overrides the field's initial true.
    requireSubmitRootDocument = handler().getAttrValBool( "requireSubmitRootDocument", false );
    requireCacheForDelete = handler().getAttrValBool( "requireCacheForDelete", true );
    requireCacheForUpdate = handler().getAttrValBool( "requireCacheForUpdate", true );
    allowDelete = handler().getAttrValBool( "allowDelete", false );
    allowedUpdateAssocTypes = handler().getAttrVal( "allowUpdateAssocTypes", ".*UpdateAvailabilityStatus" );
    allowedNewStatus = handler().getAttrVal( "allowedNewStatus", "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" );
    allowedProvideAssocTypes = handler().getAttrVal( "allowedProvideAssocTypes", ".*HasMember|.*RPLC|.*XFRM" );
  }

  @Override
  public HandlerTerminationCondition execute( XdsTransactionInstance trans ) throws SException
  {
    // Delete and update are tested only after this guard, so those transactions must also count as
    // submit actions.
    if( !trans.isSubmitAction() )
      throw new SException( SExceptionInfoEnforce.UnsupportedAction, "for handler " + handler().executionClass() + " only submit is allowed",
          handler().buildCfgHierarchyInfo() );

    // Delete is checked before update, so a transaction that reports both takes the delete path.
    if( trans.isDeleteAction() )
    {
      if( !allowDelete )
        throw new SException( SExceptionInfoXDS.XDSAccessDenied, "delete not allowed", handler().buildCfgHierarchyInfo() );
      enforceDelete( trans );
    }
    else if( trans.isUpdateAction() )
    {
      // Update requests are checked against the update association pattern before any registry
      // lookup.
      assocAllowed( trans.submitRequestParser(), allowedUpdateAssocTypes, true );
      enforceUpdate( trans );
    }
    else
    {
      assocAllowed( trans.submitRequestParser(), allowedProvideAssocTypes, true );
      enforceRegister( trans );
    }

    return HandlerTerminationCondition.CONTINUE;
  }

  private void enforceUpdate( XdsTransactionInstance trans ) throws SException
  {
    trans.stl().debug(
        "start enforceUpdate - no XACML policy is used - only the author the old document is checked against the author of the HCP assertion" );
    // reject update status
    XdsAssocs assocs = trans.submitRequestParser().getAssocs();
    // Every association's target ID is collected, whatever its type, and these IDs drive both
    // lookups below.
    List<String> uuids = new ArrayList<String>();
    for( XdsAssoc assoc : assocs )
    {
      XdsValueString targetID = XdsAssoc.T_TARGET_OBJECT.read( assoc, true );
      // Only associations whose type ends with UpdateAvailabilityStatus have their new status
      // checked. For example, a Deprecated status under the default Approved pattern throws
      // DocumentStatusUpdateDenied.
      if( XdsAssoc.T_ASSOC_TYPE.read( assoc, true ).value().endsWith( "UpdateAvailabilityStatus" )
          && !XdsAssoc.T_NEW_STATUS.read( assoc, true ).value().matches( allowedNewStatus ) )
        throw new SException( SExceptionInfoXDS.DocumentStatusUpdateDenied, "not allowed new status for update", handler().buildCfgHierarchyInfo() );
      uuids.add( targetID.value() );
    }

    // The cache lookup runs only when requireCacheForUpdate is true, and it runs before the
    // registry query.
    if( requireCacheForUpdate )
    {
      docContainerFromCache( trans, uuids.toArray( new String[uuids.size()] ) );
    }

    // The registry of the local community is asked for the target documents, with
    // DocumentUpdateDenied as the failure kind for this path.
    XdsQueryRspParser docParser = trans.xqDocumentsForUpdate( xdsRegistryWSELocalCommunityNN(), uuids.toArray( new String[uuids.size()] ), null,
        ignoreUnknownDeleteObject,
        SExceptionInfoXDS.DocumentUpdateDenied );

    // hole patientenID aus Subset
    XdsValueString pid = new XdsValueString( XdsSubSet.T_PatId.read( trans.submitRequestParser().getSubSets().get( 0 ), true ).value() );
    // The compared PID is taken from the first submission set of the request, so an update request
    // needs at least one submission set.
    checkAuthorAndPIDInUpdateDocs( trans, docParser.getDocs(), pid, "enforceUpdate", SExceptionInfoXDS.DocumentUpdateDenied );
  }

  private void enforceDelete( XdsTransactionInstance trans ) throws SException
  {
    // The policy element is fetched first, so it is checked before the request is parsed.
    if( requirePolicyForDelete )
    {
      trans.stl().debug( "requirePolicyForDelete is true - retrieve xacmlPolicyElement" );
      xacmlPolicyElement( trans, true );
    }

    XdsDeleteRqParser parser = trans.deleteRequestParser();
    String[] uuids = parser.objToRemove().toArray( new String[parser.objToRemove().size()] );
    // A delete request with no objects to remove fails with
    // MissingRemoveObjectsRequestInTransaction.
    if( uuids.length == 0 )
      throw new SException( SExceptionInfoXDS.MissingRemoveObjectsRequestInTransaction, " NO objects to remove returned from XdsDeleteRqParser",
          handler().buildCfgHierarchyInfo() );

    if( requireCacheForDelete )
      docContainerFromCache( trans, uuids );
    XdsQueryRspParser docParser = trans.xqDocumentsForUpdate( xdsRegistryWSELocalCommunityNN(), uuids, null, ignoreUnknownDeleteObject,
        SExceptionInfoXDS.DocumentDeleteDenied );

    // No PID is passed for delete, unlike update, which compares against the submission-set PID.
    checkAuthorAndPIDInUpdateDocs( trans, docParser.getDocs(), null, "enforceDelete", SExceptionInfoXDS.DocumentDeleteDenied );
  }

  private void enforceRegister( final XdsTransactionInstance trans ) throws SException
  {
    trans.stl().debug( "start to enforceRegister" );
    // The same patient-assertion flag is used for the root-document run and for the submission-set
    // run.
    boolean citizenAccess = isPatientAssertion( trans );
    XdsSubmitRqParser parser = trans.submitRequestParser();
    XdsDocs rootDocs = parser.getRootDocs();

    // A request with no root documents is rejected only when requireSubmitRootDocument is true;
    // otherwise the XACML document step is skipped.
    if( requireSubmitRootDocument && rootDocs.size() == 0 )
      throw new SException( SExceptionInfoXDS.DocumentSubmitDenied, "requireSubmitRootDocument is true but NO root doc found",
          handler().buildCfgHierarchyInfo() );

    // The organization ID from the assertion is captured once and compared with each document's
    // author.
    final String authorInSAML = xspaOrgIDNN( trans );
    // The set receives the ID of every object that reaches enforceResult.
    final Set<String> alreadyEnforced = new HashSet<String>();
    // A mutable holder lets the anonymous listener set the PID once. It is later passed to
    // enforceWriteChildWithParent, so child documents use the same PID.
    final XdsValueString pid = new XdsValueString( null );

    EnforceXdsObjectResult listener = new EnforceXdsObjectResult()
    {
      public PEPResponse enforce( XdsObjBase obj, XdsContainerBase<?> container, EnforceUtil util ) throws SException
      {
        trans.stl().trace( "enforceRegister - XdsObject " );
        return util.buildRequestAndEnforce( trans, obj );
      }

      @Override
      public void enforceResult( XdsObjBase obj, XdsContainerBase<?> container, PEPResponse decision, Iterator<?> it, XdsTagBase pidTag )
          throws SException
      {
        // The ID is recorded before the permit test, so a denied object is recorded too, just
        // before the exception.
        alreadyEnforced.add( obj.getId().value() );

        // Any deny on a root document or a submission set aborts the whole submission.
        if( !decision.permit() )
        {
          trans.stl().warn( "enforceRegister - DocumentSubmitDenied - Object ID:" + obj.getId() );
          throw new SException( SExceptionInfoXDS.DocumentSubmitDenied, "Object ID:" + obj.getId(), handler().buildCfgHierarchyInfo() );
        }

        // documents additionally get the author and PID check
        if( obj instanceof XdsDoc )
        {

          // The PID is resolved at the first document that reaches this check and reused for every
          // later document.
          if( pid.value() == null )
          {
            if( checkPIDFromAssertion() )
            {
              trans.stl().trace( "enforceRegister - checkPIDFromAssertion == true - check against xspaPIDNN" );
              pid.setValue( xspaPIDNN( trans ) );
            }
            else
            {
              // dann im submission set gefundene PatID verwenden
              trans.stl().trace( "enforceRegister - checkPIDFromAssertion == false - use SubSet PID" );
              // Without an assertion PID, the first submission set's PID is used, which again
              // needs at least one submission set.
              pid.setValue( XdsSubSet.T_PatId.read( parser.getSubSets().get( 0 ), true ).value() );
            }
          }

          // Autor und PID des Dokuments pruefen
          checkAuthorAndPIDInUpdateDoc( trans, authorInSAML, (XdsDoc)obj, null, "enforceRegister", SExceptionInfoXDS.DocumentSubmitDenied, pid );
        }
      }
    };

    // Dokumente nach XACML Policy enforcen
    if( rootDocs.size() > 0 )
    {
      // Only root documents, those without a parent, are policy-checked here; the rest follow
      // child rules later.
      trans.stl().debug( "found '" + rootDocs.size() + "' root documents without parent to enforce via XACML" );
      enforceXdsObj( enforceDocCfg(), citizenAccess, trans, rootDocs, "documents", listener, trans.submitRequestParser(), XdsDoc.T_PatId );
    }
    else
    {
      // Even with no root documents, the submission sets and the child enforcement below still
      // run.
      trans.stl().debug( "found NO root docs to enforce via XACML" );
    }

    // Submission Set nach XACML Policy enforcen
    enforceXdsObj( enforceSubSetCfg(), citizenAccess, trans, parser.getSubSets(), "submission", listener, trans.submitRequestParser(), XdsSubSet.T_PatId );

    // alle Dokumente die nicht enforced wurden, z.B. WithChild - werden nach Child Regeln enforced
    enforceWriteChildWithParent( trans, parser, pid, requireCacheForSubmit );

  }

}
