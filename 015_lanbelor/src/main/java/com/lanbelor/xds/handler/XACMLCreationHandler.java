/*
 * Resolves the policy codes carried by submitted consent documents and uses them to build or
 * change a patient's XACML access policy and to supersede consent documents already in the
 * registry. executeSubmitRq checks that every received event code resolves to a configured policy
 * code. It then queries the local registry for the patient's approved documents with the
 * configured class code. handleReceivedBPPC walks each received event code, first through
 * handleBPPCEventCode, which collects documents to deprecate or replace, and then through
 * handleXACMLPolicyForEventCode, which loads, creates or edits the policy. The resulting handling
 * value decides whether a policy document is added, old documents are deprecated, or the
 * transaction ends early with a success response.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoPAP;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocDateSorter;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueClassification;
import com.lanbelor.xds.parser.obj.values.XdsValueClassificationList;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.CodeSchema;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.PapXACMLCreationUtil;
import com.lanbelor.xml.reader.XmlReader;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Handles BPPC document storage for Security Purpose.
 */
public class XACMLCreationHandler extends BPPCBaseHandler
{
    /**
     * Values come from the code attribute patientExistingDoc or hcpExistingDoc through
     * Enum.valueOf, so the configured text must match a constant name exactly; the value ERROR is
     * caught before the lookup.
     */
    public enum ExistingDocHandling
    {
        PRLCSinglePolicyGroup,
        DeprecateAllBPPC,
        DeprecatePolicyGroup,
        AddHcp,
        RemoveHcp,
        PermitHCPList,
        SetUserCreatedPolicy
    }

    /**
     * Read from the policyInit attribute of a policy code; CREATE_USR_SZENARIO and
     * CREATE_USER_SZENARIO take the same branch in handleXACMLPolicyForEventCode.
     */
    enum XACMLInitHandling
    {
        SET,
        IGNORE,
        SET_ADD_RSP,
        ADD_RSP,
        REMOVE_RSP,
        REMOVE_HCP,
        SET_HCP_LIST,
        CREATE_USR_SZENARIO,
        CREATE_USER_SZENARIO,
        SET_SELECTOR_POLICY,
        REMOVE_USER_SZENARIO,
        REMOVE_USER_SZENARIO_HCP
    }

    /**
     * Read from the policyExist attribute of a policy code; handleReceivedBPPC maps each value to
     * a different end of the transaction.
     */
    enum XACMLExistHandling
    {
        STORE, IGNORE, IGNORE_POLICY, IGNORE_POLICY_SUBMIT_BPPC;
    }

    /**
     * Scheme set against which all event codes are resolved by codeNN; set once in classLoaded.
     */
    private SchemeSet schemeSet = null;

    /**
     * Event code that marks the stored XACML policy document among the approved documents returned
     * by the registry query.
     */
    private Code xacmlPolicyCode = null;
    private String bppcClassCode = null;
    private String bppcClassCodeSchema = null;
    /**
     * Optional handler attribute, null when not configured; passed through unchanged to
     * checkOnDocSAMLOrg.
     */
    private String idPrefixRplc = null;
    private boolean allowNullDisplay = false;

    /**
     * Reads the handler configuration once; every non-null lookup throws if its attribute or code
     * is missing, so a misconfigured handler fails when loaded rather than per request.
     */
    @Override
    public void classLoaded() throws CodeSystemException
    {
        super.classLoaded();
        allowNullDisplay = handler().getAttrValBool("allowNullDisplay", false);
        schemeSet = handler().susiCfg().schemeSetNN(handler().getAttrValNotNull("schemeSet"));
        xacmlPolicyCode = schemeSet.getCodeNN(handler().getAttrValNotNull("xacmlPolicyCode"));
        bppcClassCode = handler().getAttrValNotNull("bppcClassCode");
        bppcClassCodeSchema = handler().getAttrValNotNull("bppcClassCodeSchema");
        idPrefixRplc = handler().getAttrVal("idPrefixRplc");
    }

    /**
     * Runs the submit flow: validate the received event codes, fetch the patient's approved
     * documents, then delegate to handleReceivedBPPC, whose termination condition is returned
     * unchanged.
     */
    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
    {
        trans.stl().debug("XACMLCreationHandler - start handling BPPC or XACML as input for new XACML Policy");

        // Patient ID of the submission, used as the only patient filter of the registry query.
        String patID = trans.submitRequestParser().getPatientID(null);

        // check only valid policies are stored
        checkAllEventCodeKnownAsPolicy(trans.submitRequestParser().getDocs(), trans);

        XdsQueryRspParser p;
        trans.stl().startPart(this.getClass(), "xqDocsApproved");
        try
        {
            // A single class code and scheme pair, so the result holds only approved documents of
            // that class; the XACML policy document is searched for inside this same result.
            CodeQueryParameter classCode = new CodeQueryParameter(new CodeSchema[] { new CodeSchema(bppcClassCode, bppcClassCodeSchema) }, "or");
            p =
                trans.xqDocsApproved(xdsRegistryWSELocalCommunityNN(), patID, classCode, null,
                    null,
                    null
                );
        }
        finally
        {
            // Closes the log part even if the query throws.
            trans.stl().stopActPart();
        }

        HandlerTerminationCondition ret = handleReceivedBPPC(trans, trans.submitRequestParser(), p);

        return ret;
    }

    /**
     * Iterates over every event code of every received document, accumulating docsToDeprecate and
     * the policy object across iterations, then acts on the last handling value.
     */
    private HandlerTerminationCondition handleReceivedBPPC(XdsTransactionInstance trans, XdsSubmitRqParser receivedBPPCs, XdsQueryRspParser existingBPPCs) throws SException
    {
        // The initial guess is that a patient assertion means citizen access; the org ID check
        // below can override it.
        boolean citizenAccess = trans.getPatientAssertion(null) != null;

        if (!citizenAccess)
            trans.stl().debug("handleReceivedBPPC NO PATIENT assertion - handle as HCP transaction");

        WrappedSAMLAssertion ass = trans.assertionContainerNN().singleAssertion();
        String orgIDSAML = SAMLAssertionReader.XSPA_ORG_ID.read(ass, true);
        String citizenOrgIDs = handler().getAttrVal("citizenOrgIDs", null);

        // When citizenOrgIDs is set, it is used as a regular expression that must match the whole
        // SAML organization ID, and it replaces the assertion-based decision in both directions.
        if (citizenOrgIDs != null)
            citizenAccess = orgIDSAML.matches(citizenOrgIDs);

        // Shared with handleBPPCEventCode, which appends to it; deduplicated there by
        // addDocsToDeprecate.
        List<XdsDoc> docsToDeprecate = new ArrayList<XdsDoc>();
        PapXACMLCreationUtil xacmlPolicy = null;

        trans.stl().startPart(this.getClass(), "handleReceivedBPPCs");
        XACMLExistHandling handling = null;

        // Cleared when a policyInit of IGNORE makes handleXACMLPolicyForEventCode return null,
        // which skips all later XACML and deprecation steps.
        boolean handleXACML = true;

        try
        {

            for (XdsDoc rBppc : receivedBPPCs.getDocs())
            {
                // Each received document must pass the organization check before its event codes
                // are processed.
                checkOnDocSAMLOrg(trans, orgIDSAML, rBppc, "handleReceivedBPPC", "BPPC", SExceptionInfoXDS.DocumentSubmitDenied, allowNullDisplay, idPrefixRplc);

                XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(rBppc, true);

                // Each event code is resolved with its first scheme; a display value is passed so
                // that codes generated from the wildcard get it as display.
                for (XdsValueClassification ec : (ArrayList<XdsValueClassification>) eventCodes.value())
                {
                    trans.stl().trace("handle eventCode " + ec + " of doc :" + rBppc.getId());

                    Code policy = codeNN(ec.getNodeRepresentation(), ec.getValue(), ec.getSchemas().get(0), trans.stl());

                    // With two or more event codes, the user-created scenario code is skipped here
                    // and only the companion code is processed; handleBPPCEventCode and
                    // getGeneratedUserUseCaseID pick the scenario code up again from the same
                    // list.
                    if (eventCodes.value().size() > 1)
                    {
                        if (policy.getAttrValBool("isUserCreatedSzenario", false))
                        {
                            trans.stl().debug("ignore UserCreatedSzenario " + policy.getCode() + " in BPPC");
                            continue;
                        }
                    }

                    trans.stl().trace("handle policy " + policy);

                    String[] mustExistPolicies = policy.getAttrValStrgA("mustExistPolicies");
                    // Returns STORE unless the policy's policyExist setting and the existing
                    // documents call for one of the IGNORE variants.
                    handling = handleBPPCEventCode(trans, existingBPPCs, rBppc, policy, mustExistPolicies, citizenAccess, docsToDeprecate);
                    trans.stl().trace("act XACMLExistHandling :" + handling);

                    // This break leaves only the event-code loop; the next received document is
                    // still handled and may overwrite handling.
                    if (!handling.equals(XACMLExistHandling.STORE))
                    {
                        trans.stl().trace("found PolicyExistsHandling :" + handling + ", stop processing");
                        break;
                    }

                    // The previous policy object is passed in so that SET_HCP_LIST and
                    // SET_SELECTOR_POLICY can keep editing it; other branches replace it.
                    xacmlPolicy = handleXACMLPolicyForEventCode(trans, existingBPPCs, policy, citizenAccess, xacmlPolicy, rBppc);

                    if (xacmlPolicy == null)
                    {
                        handleXACML = false;
                        break;
                    }

                }

            }

        }
        finally
        {
            trans.stl().stopActPart();
        }

        // A policyInit of IGNORE ends the handler here without adding a policy document and
        // without deprecating anything.
        if (!handleXACML)
        {
            trans.stl().trace("do not handle XACMLInitHandling IGNORE is used ");
            return HandlerTerminationCondition.CONTINUE;
        }

        if (handling.equals(XACMLExistHandling.STORE))
        {
            // STORE adds the built policy as a new document to the received submission, with
            // submission set data taken from the first received document.
            trans.stl().trace("terminated with XACMLExistHandling.STORE - handle norml submission and deprecation");
            // add the XACML policy document to the submission of the received documents
            XdsDoc newDoc = xacmlPolicy.addXACMLMetadata(trans, xacmlPolicy, receivedBPPCs, submissionSetMetadata("Acme ACS deprecated BPPC documents", receivedBPPCs.getDocs().get(0), trans.stl()));

            // do we have an existing XACML

            XdsDoc oldDoc = getXACMLPolicyDoc(trans, existingBPPCs);
            // An existing policy document is replaced through an RPLC association instead of being
            // deprecated, so it must be taken out of the deprecation list first; with
            // DeprecateAllBPPC it was added there because it comes from the same query.
            if (oldDoc != null)
            {

                trans.stl().trace("remove :" + oldDoc.getId() + " from docsToDeprecate");
                docsToDeprecate.remove(oldDoc);

                trans.stl().trace("addRPLCAssoc from newDoc :" + newDoc.getId() + " to oldDoc :" + oldDoc.getId());
                addRPLCAssoc(trans, oldDoc, newDoc);
            }

            // deprecate existing BPPCs
            deprecateBPPCs(trans, docsToDeprecate);

            return HandlerTerminationCondition.CONTINUE;
        }

        if (handling.equals(XACMLExistHandling.IGNORE_POLICY))
        {
            // The policy document is removed from the list so that only consent documents are
            // deprecated; removing null when no policy exists leaves the list unchanged.
            trans.stl().notice("found PolicyExistsHandling :" + handling + ", DO not process/change XACML policy - deprecate BPPCs and submit newly received BPPC");
            // the XACML policy stays unchanged, so its document is not deprecated
            docsToDeprecate.remove(getXACMLPolicyDoc(trans, existingBPPCs));
            deprecateBPPCs(trans, docsToDeprecate);
            return HandlerTerminationCondition.CONTINUE;
        }

        // The received documents are still submitted by later handlers, while the existing
        // documents and the policy stay as they are.
        if (handling.equals(XACMLExistHandling.IGNORE_POLICY_SUBMIT_BPPC))
        {
            trans.stl().notice("found PolicyExistsHandling :" + handling + ", DO not process/change XACML policy and do not deprecate BPPCs - but submit newly received BPPC");
            return HandlerTerminationCondition.CONTINUE;
        }
        else if (handling.equals(XACMLExistHandling.IGNORE))
        {
            // the transaction was accepted
            trans.stl().notice("found PolicyExistsHandling :" + handling + ", DO not process/change XACML policy and do not deprecate BPPCs - stop transaction execution and return success");

            // The handler writes the success response itself because STOP_TRANSACTION ends
            // processing before the submission reaches the registry.
            trans.data().createSetSoapRsp(new XdsRegistryResponseBuilder().createXdsRegistrySuccessElem(trans), trans.stl());

            return HandlerTerminationCondition.STOP_TRANSACTION;
        }

        // Every handling value not covered above ends here.
        throw new SException(SExceptionInfoXDS.UnexpectedError, "unknown PolicyExistsHandling :" + handling, handler().buildCfgHierarchyInfo());

    }

    /**
     * Sends a single deprecation request for all collected documents, building the submission set
     * data from the first one.
     */
    private void deprecateBPPCs(XdsTransactionInstance trans, List<XdsDoc> docsToDeprecate) throws SException
    {
        trans.stl().debug("docsToDeprecate :" + docsToDeprecate.size());
        // An empty list makes no registry call, which also avoids get(0) on an empty list.
        if (docsToDeprecate.size() > 0)
        {
            trans.stl().startPart(this.getClass(), "deprecateBPPCs");
            try
            {
                trans.xDeprecateDocs(xdsRegistryWSELocalCommunityNN(), docsToDeprecate, submissionSetMetadata("deprecated by AcmeACS/PAP", docsToDeprecate.get(0), trans.stl()));
            }
            finally
            {
                trans.stl().stopActPart();
            }

        }

    }

    /**
     * Decides, for one policy code of one received document, whether processing goes on and which
     * existing documents are deprecated or replaced; the list passed in is changed in place.
     */
    private XACMLExistHandling handleBPPCEventCode(XdsTransactionInstance trans, XdsQueryRspParser existingBPPCs, XdsDoc rBppc, Code policy, String[] mustExistPolicies,
            boolean citizenAccess, List<XdsDoc> docsToDeprecate) throws SException
    {
        trans.stl().trace("handleBPPCEventCode - mustExistPolicies :" + SUtil.array2Str(mustExistPolicies));
        // check for mustExistPolicies
        for (String me : mustExistPolicies)
        {
            // Each code listed in mustExistPolicies must appear, by exact code and scheme, among
            // the approved documents, otherwise the submission is rejected.
            Code notNullPolicy = codeNN(me, null, trans.stl());
            List<XdsDoc> docsForGroup = docForEventCode(existingBPPCs.getDocs(), trans, notNullPolicy.getCode(), notNullPolicy.getCodingScheme(), false);
            if (docsForGroup.size() == 0)
                throw new SException(SExceptionInfoXDS.MissingMustExistPolicyForReceived, "missing existing BPPC <" + notNullPolicy.getDisplay() + "> for received BPPC <" + policy.getDisplay() + ">", handler().buildCfgHierarchyInfo());
        }

        XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(rBppc, true);

        // check for User Created Szenario BPPCs and use this for EXISTING search
        Code hasUsrCreatedSzenario = null;
        // Finds the user-created scenario code when a document carries several event codes; a
        // single code is never treated as a scenario here.
        for (XdsValueClassification ec : (ArrayList<XdsValueClassification>) eventCodes.value())
        {
            Code pp = codeNN(ec.getNodeRepresentation(), ec.getSchemas().get(0), trans.stl());
            if (eventCodes.value().size() > 1)
            {
                if (pp.getAttrValBool("isUserCreatedSzenario", false))
                {
                    hasUsrCreatedSzenario = pp;
                    trans.stl().debug("hasUsrCreatedSzenario :" + hasUsrCreatedSzenario);
                }
            }
        }

        // check if policy exists
        List<XdsDoc> policyEsists =
            docForEventCode(existingBPPCs.getDocs(), trans, hasUsrCreatedSzenario != null ? hasUsrCreatedSzenario.getCode() : policy.getCode(), hasUsrCreatedSzenario != null
                ? hasUsrCreatedSzenario.getCodingScheme() : policy.getCodingScheme(), false);

        // The IGNORE variants apply only when a matching document exists; for example, policyExist
        // IGNORE with no match falls through, runs the existing-document handling and returns
        // STORE.
        XACMLExistHandling policyExistHandling = XACMLExistHandling.valueOf(attrNN(policy, "policyExist"));

        trans.stl().debug("received policy esists :" + (policyEsists.size() > 0));

        // handle PolicyExistHandling.STORE -> BPPC and policy are stored
        if (XACMLExistHandling.STORE.equals(policyExistHandling))
        {
            trans.stl().trace("found PolicyExistsHandling.STORE - continue normal processing");

        }
        // found PolicyExistsHandling.IGNORE - stop processing & store nothing for this BPPC
        else if (policyEsists.size() > 0 && XACMLExistHandling.IGNORE.equals(policyExistHandling))
        {
            trans.stl().notice("found PolicyExistsHandling.IGNORE - stop policy & BPPC handling - return success");
            return XACMLExistHandling.IGNORE;
        }
        // found PolicyExistsHandling.IGNORE_POLICY_SUBMIT_BPPC - stop processing & only submit the received BPPC
        else if (policyEsists.size() > 0 && XACMLExistHandling.IGNORE_POLICY_SUBMIT_BPPC.equals(policyExistHandling))
        {
            trans.stl().notice("found PolicyExistsHandling.IGNORE_POLICY_SUBMIT_BPPC - stop policy & BPPC handling - only submit received BPPC");
            return XACMLExistHandling.IGNORE_POLICY_SUBMIT_BPPC;
        }

        // handle existing document(s) - find documents to be deprecated

        String policyGroup = attrNN(policy, "policyGroup");

        // find docs for policy GROUP
        List<XdsDoc> docsForGroup =
            docForEventCode(existingBPPCs.getDocs(), trans, hasUsrCreatedSzenario != null ? hasUsrCreatedSzenario.getCode() : policy.getCode(), hasUsrCreatedSzenario != null
                ? hasUsrCreatedSzenario.getCodingScheme() : policy.getCodingScheme(), hasUsrCreatedSzenario == null);

        // Group matching is used only when no scenario code is present; for a scenario the search
        // is an exact code match.
        trans.stl().trace("having " + docsForGroup.size() + " existing documents for policyGroup :" + policyGroup);

        // find replace handling for existing documents
        ExistingDocHandling existingDocHandling = existingDocHandling(citizenAccess, policy);
        // The action depends on whether the caller is a citizen or a health professional, so one
        // policy code can deprecate for one role and only log for the other.
        if (existingDocHandling.equals(ExistingDocHandling.DeprecateAllBPPC))
        {
            trans.stl().debug("found ExistingDocHandling.DeprecateAllBPPC - save all existing BPPCs for deprecate.update - size :" + existingBPPCs.getDocs().size());
            addDocsToDeprecate(existingBPPCs.getDocs(), docsToDeprecate, trans.stl());
        }

        // deprecate all Documents of the BPPC group
        else if (existingDocHandling.equals(ExistingDocHandling.DeprecatePolicyGroup))
        {
            trans.stl().debug("found ExistingDocHandling.DeprecatePolicyGroup - save all existing BPPCs matching the policyGroup '" + policyGroup + "' for deprecate.update - size :" +
                docsForGroup.size());
            addDocsToDeprecate(docsForGroup, docsToDeprecate, trans.stl());

        }
        // only a single document can be stored - REPLACE existing document
        else if (existingDocHandling.equals(ExistingDocHandling.PRLCSinglePolicyGroup))
        {
            // The received document gets an RPLC association to the first document of the group,
            // and the registry replaces that document on submission.
            trans.stl().debug("found ExistingDocHandling.PRLCSinglePolicyGroup - replace the first document of the policyGroup :" + policyGroup);

            // handle replacement of a single document
            if (docsForGroup.size() == 0)
            {
                trans.stl().trace("NO Bppc found for policyGroup :" + policyGroup + " - nothing to replace");
            }
            else
            {
                if (docsForGroup.size() > 1)
                    trans.stl().warn("multiple docs for policyGroup found - use first one ");

                // Only the first match is replaced even if the group has several; the others stay
                // approved.
                addRPLCAssoc(trans, docsForGroup.get(0), rBppc);

            }

        }
        else if (existingDocHandling.equals(ExistingDocHandling.AddHcp))
        {
            // These four values change only the policy in handleXACMLPolicyForEventCode; no
            // document is replaced or deprecated here.
            trans.stl().debug("found ExistingDocHandling.AddHcp - add the sending HCP to the Policy - NO BPPC xds rplc/upd action");
        }
        else if (existingDocHandling.equals(ExistingDocHandling.RemoveHcp))
        {
            trans.stl().debug("found ExistingDocHandling.RemoveHcp - remove the sending HCP from the Policy - NO BPPC xds rplc/upd action");
        }
        else if (existingDocHandling.equals(ExistingDocHandling.PermitHCPList))
        {
            trans.stl().debug("found ExistingDocHandling.PermitHCPList - overwrite the existing HCP permit list with the received one - ");
        }
        else if (existingDocHandling.equals(ExistingDocHandling.SetUserCreatedPolicy))
        {
            trans.stl().debug("found ExistingDocHandling.SetUserCreatedPolicy - overwrite the existing UserCreated Szenario Policy with the received one");
        }
        else
        {
            throw new SException(SExceptionInfoPAP.UnexpectedError, "unknown existingDocHandling :" + existingDocHandling, handler().buildCfgHierarchyInfo());
        }

        // handle PolicyExistsHandling.IGNORE_POLICY - stop policy processing and submit only BPPC
        if (XACMLExistHandling.IGNORE_POLICY.equals(policyExistHandling))
        {
            // Checked after the existing-document step, so deprecations and replacements are
            // already recorded before IGNORE_POLICY is returned.
            trans.stl().notice("found PolicyExistsHandling.IGNORE_POLICY - stop policy handling - submit/rplc BPPC");
            return XACMLExistHandling.IGNORE_POLICY;
        }

        return XACMLExistHandling.STORE;
    }

    /**
     * Builds or edits the policy according to the code's policyInit value and returns the object,
     * or null for IGNORE; most branches load the newest approved policy document from the
     * repository as the base.
     */
    private PapXACMLCreationUtil handleXACMLPolicyForEventCode(XdsTransactionInstance trans, XdsQueryRspParser existingBPPCs, Code policy, boolean citizenAccess,
            PapXACMLCreationUtil xacmlPolicy, XdsDoc receivedBppc) throws SException
    {
        trans.stl().debug("handleXACMLPolicyForEventCode for doc :" + receivedBppc.getId());

        XACMLInitHandling xacmlDo = XACMLInitHandling.valueOf(attrNN(policy, "policyInit"));
        trans.stl().trace("XACMLInitHandling " + xacmlDo + " found for :" + policy);

        // Looked up for every branch, including SET, which ignores it.
        XdsDoc existingPolicy = getXACMLPolicyDoc(trans, existingBPPCs);

        if (xacmlDo.equals(XACMLInitHandling.IGNORE))
        {
            trans.stl().debug("found XACMLHandling." + xacmlDo + " - do not handle XACML Policy");
            return null;
        }
        else if (xacmlDo.equals(XACMLInitHandling.SET))
        {
            // SET starts a new policy from the template alone and drops any existing policy
            // content.
            String xacmlTemplateFile = attrNN(policy, "xacmlTemplate");

            Element xacmlPolicyTemplate = PapXACMLCreationUtil.readPolicyTemplate(trans, xacmlTemplateFile);

            trans.stl().debug("found XACMLHandling." + xacmlDo + " - set " + xacmlTemplateFile + " as new policy");
            xacmlPolicy = new PapXACMLCreationUtil(xacmlPolicyTemplate, xacmlPolicyCode, true, this);
        }
        else if (xacmlDo.equals(XACMLInitHandling.SET_ADD_RSP))
        {
            // Holds an onboarding base policy that is used only when no policy is stored yet.
            Element newOBXacmlPolicy = null;

            // try onboarding only if xacml policy is NOT set
            if (existingPolicy == null)
            {
                trans.stl().trace("Did not find existingPolicy - set new on boarding policy");
                // With no scheme given, codeNN resolves the configured onBoardingPolicy code
                // directly, without the wildcard.
                Code ob = codeNN(handler().getAttrVal("onBoardingPolicy"), null, null, trans.stl());
                String tmp = attrNN(ob, "xacmlTemplate");
                Element pol = PapXACMLCreationUtil.readPolicyTemplate(trans, tmp);
                PapXACMLCreationUtil util = new PapXACMLCreationUtil(pol, xacmlPolicyCode, true, this);
                // The generated onboarding policy is validated before the use case is added to it.
                util.checkXACMLPolicyIsValide(trans, util);

                newOBXacmlPolicy = util.policySet();
            }

            XdsValueStringList authors = XdsDoc.T_AuthorInstitution.read(receivedBppc, true);

            // When no stored policy exists the onboarding policy is always set above, so
            // readPolicyFromXds is only called with a stored policy document.
            xacmlPolicy = new PapXACMLCreationUtil(newOBXacmlPolicy != null ? newOBXacmlPolicy : readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            String xacmlTemplateFile = attrNN(policy, "xacmlTemplate");

            Element xacmlPolicyTemplate = PapXACMLCreationUtil.readPolicyTemplate(trans, xacmlTemplateFile);

            // The author institutions of the received document are passed along with the use case
            // template.
            xacmlPolicy.addUseCasePolicy(trans, policy, xacmlPolicyTemplate, citizenAccess, authors);
        }
        else if (xacmlDo.equals(XACMLInitHandling.ADD_RSP))
        {
            String xacmlTemplateFile = attrNN(policy, "xacmlTemplate");

            Element xacmlPolicyTemplate = PapXACMLCreationUtil.readPolicyTemplate(trans, xacmlTemplateFile);

            // Base policy rebuilt from onboarding when a patient has onboarding and partner
            // network documents but no stored policy.
            Element haffNetPhaseAFixE = null;

            // without an existing XACML policy but with "onBoardingPolicy" in the handler config,
            // an onboarding policy is generated for patients having both onboarding and network BPPCs
            if (existingPolicy == null && handler().getAttrVal("onBoardingPolicy") != null)
            {
                XdsDocs docs = existingBPPCs.getDocs();
                XdsValueClassification onBoarded = null;
                XdsValueClassification haffNet = null;
                for (XdsDoc doc : docs)
                {
                    XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(doc, true);
                    for (XdsValueClassification c : (ArrayList<XdsValueClassification>) eventCodes.value())
                    {
                        trans.stl().debug("handle existing BPPC with eventCode :" + c + ", search for onBoardingPolicy :" + handler().getAttrVal("onBoardingPolicy") + ", haffNetPolicy :"
                            + c.getNodeRepresentation().equals(handler().getAttrVal("haffNetPolicy")));

                        // Event codes are compared only by code value with the configured
                        // onBoardingPolicy and haffNetPolicy attributes; schemes are not compared,
                        // and the last match of each kind wins.
                        if (c.getNodeRepresentation().equals(handler().getAttrVal("onBoardingPolicy")))
                        {
                            trans.stl().debug("found OB BPPC");
                            onBoarded = c;
                        }
                        else if (c.getNodeRepresentation().equals(handler().getAttrVal("haffNetPolicy")))
                        {
                            trans.stl().debug("found partnerNet BPPC");
                            haffNet = c;
                        }
                    }
                }

                // Both kinds must be found; with only one, no base is built and the check below
                // throws.
                if (onBoarded != null && haffNet != null)
                {
                    trans.stl().warn("found PhaseA Patient with onBoarding and partnerNet BPPC but without XACML policy - generate XACML for onBoarding");

                    // The onboarding code is resolved with its display and first scheme, and its
                    // template becomes the new base policy.
                    Code ob = codeNN(onBoarded.getNodeRepresentation(), onBoarded.getValue(), onBoarded.getSchemas().get(0), trans.stl());
                    String tmp = attrNN(ob, "xacmlTemplate");
                    Element pol = PapXACMLCreationUtil.readPolicyTemplate(trans, tmp);
                    PapXACMLCreationUtil util = new PapXACMLCreationUtil(pol, xacmlPolicyCode, true, this);
                    haffNetPhaseAFixE = util.policySet();
                }
                else
                    trans.stl().warn("no partnernet Pahse A Fix - but existingPolicy is null -");
            }

            // ADD_RSP needs a base policy: either the rebuilt onboarding policy or a stored one.
            if (haffNetPhaseAFixE == null && existingPolicy == null)
                throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "main XACML policy is null - unable to ADD_RSP ", handler().buildCfgHierarchyInfo());

            xacmlPolicy = new PapXACMLCreationUtil(haffNetPhaseAFixE != null ? haffNetPhaseAFixE : readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            XdsValueStringList authors = XdsDoc.T_AuthorInstitution.read(receivedBppc, true);

            xacmlPolicy.addUseCasePolicy(trans, policy, xacmlPolicyTemplate, citizenAccess, authors);
        }
        else if (xacmlDo.equals(XACMLInitHandling.REMOVE_RSP))
        {
            // Removal branches need a stored policy because there is nothing to remove from a new
            // one.
            if (existingPolicy == null)
                throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "main XACML policy is null - unable to REMOVE_RSP ", handler().buildCfgHierarchyInfo());

            xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            xacmlPolicy.removeUseCasePolicy(trans, policy);
        }
        else if (xacmlDo.equals(XACMLInitHandling.REMOVE_HCP))
        {
            if (existingPolicy == null)
                throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "main XACML policy is null - unable ot REMOVE_RSP ", handler().buildCfgHierarchyInfo());

            xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            xacmlPolicy.removeHcpFromCasePolicy(trans, policy);

        }
        else if (xacmlDo.equals(XACMLInitHandling.SET_HCP_LIST))
        {
            if (existingPolicy == null)
                throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "main XACML policy is null - unable to SET_HCP_LIST", handler().buildCfgHierarchyInfo());

            // Reuses the policy already changed by an earlier event code of this request, so
            // several permit lists can be applied before one document is stored.
            if (xacmlPolicy == null)
                xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            // The new permit list is read from the received document's attachment in the SOAP
            // request, parsed as XML.
            xacmlPolicy.setHcpPermitListToUseCase(
                trans,
                policy,
                receivedBppc.attachmentAsXml(trans.data().soapRqMessage(), trans.stl()).getDocumentElement(),
                receivedBppc);
        }
        else if (xacmlDo.equals(XACMLInitHandling.CREATE_USR_SZENARIO) || xacmlDo.equals(XACMLInitHandling.CREATE_USER_SZENARIO))
        {

            // The stored policy must exist and the document must carry exactly two event codes,
            // one of them the user-created scenario.
            Code generatedID = getGeneratedUseCaseIDForBppc(trans, existingPolicy, receivedBppc, citizenAccess, "CREATE_USER_SZENARIO");

            String xacmlTemplateFile = attrNN(policy, "xacmlTemplate");

            Element xacmlPolicyTemplate = PapXACMLCreationUtil.readPolicyTemplate(trans, xacmlTemplateFile);

            // The scenario template is added to the stored policy under the generated scenario
            // code.
            xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            xacmlPolicy.addUserCreatedSzenarioPolicy(trans, policy, generatedID, xacmlPolicyTemplate, citizenAccess);

        }
        else if (xacmlDo.equals(XACMLInitHandling.SET_SELECTOR_POLICY))
        {
            // A selector document carries only one event code, and that code itself must be the
            // user-created scenario.
            if (existingPolicy == null)
                throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "main XACML policy is null - unable to USR_SZENARIO -> SET_SELECTOR_POLICY", handler().buildCfgHierarchyInfo());

            XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(receivedBppc, true);
            if (eventCodes.value().size() != 1)
                throw new SException(SExceptionInfoPAP.InvalidPolicySetCount, "SET_SELECTOR_POLICY - XACML event code count is NOT 1", handler().buildCfgHierarchyInfo());

            // Passing true also enforces the document count rule of the submission in
            // getGeneratedUserUseCaseID.
            Code generatedID = getGeneratedUserUseCaseID(trans, eventCodes, citizenAccess, true);

            if (xacmlPolicy == null)
                xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            xacmlPolicy.setTargetSelectorAndHcpPermitListToUserCreatedUseCase(
                trans,
                generatedID,
                receivedBppc.attachmentAsXml(trans.data().soapRqMessage(), trans.stl()).getDocumentElement(),
                receivedBppc);

        }
        else if (xacmlDo.equals(XACMLInitHandling.REMOVE_USER_SZENARIO))
        {

            // Both removal branches resolve the scenario code the same way as creation and then
            // edit the stored policy.
            Code generatedID = getGeneratedUseCaseIDForBppc(trans, existingPolicy, receivedBppc, citizenAccess, "REMOVE_USER_SZENARIO");

            xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            xacmlPolicy.removeUserCreatedUseCasePolicy(trans, generatedID);
        }
        else if (xacmlDo.equals(XACMLInitHandling.REMOVE_USER_SZENARIO_HCP))
        {

            Code generatedID = getGeneratedUseCaseIDForBppc(trans, existingPolicy, receivedBppc, citizenAccess, "REMOVE_USER_SZENARIO_HCP");

            xacmlPolicy = new PapXACMLCreationUtil(readPolicyFromXds(trans, existingPolicy), xacmlPolicyCode, false, this);

            xacmlPolicy.removeHcpFromUserCreatedCasePolicy(trans, generatedID);
        }
        else
            throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "impl..", handler().buildCfgHierarchyInfo());

        // Returned to handleReceivedBPPC, which passes it back in for the next event code.
        return xacmlPolicy;
    }

    /**
     * Shared precondition check for the scenario branches, where the label is used only in error
     * messages.
     */
    private Code getGeneratedUseCaseIDForBppc(XdsTransactionInstance trans, XdsDoc existingPolicy, XdsDoc receivedBppc, boolean citizenAccess, String what) throws SException
    {
        if (existingPolicy == null)
            throw new SException(SExceptionInfoPAP.XACMLPolicySetIsNull, "main XACML policy is null - unable to " + what, handler().buildCfgHierarchyInfo());

        XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(receivedBppc, true);
        // Exactly two codes are required, for example one policy code whose policyInit names the
        // action and one scenario code that identifies the use case.
        if (eventCodes.value().size() != 2)
            throw new SException(SExceptionInfoPAP.InvalidPolicySetCount, what + " - XACML event code count is NOT 2", handler().buildCfgHierarchyInfo());

        // Passing false skips the submission document count check.
        Code generatedID = getGeneratedUserUseCaseID(trans, eventCodes, citizenAccess, false);

        return generatedID;

    }

    /** 
     * Returns the event code flagged as user created szenario.
     **/
    private Code getGeneratedUserUseCaseID(XdsTransactionInstance trans, XdsValueClassificationList eventCodes, boolean citizenAccess, boolean checkDocCnt) throws SException
    {
        // check user created szenario - fetch specific policy from eventcodes

        Code generatedID = null;
        // Returns the first code flagged isUserCreatedSzenario; any code that cannot be resolved
        // throws before the flag is checked.
        for (XdsValueClassification ec : (ArrayList<XdsValueClassification>) eventCodes.value())
        {
            Code p = codeNN(ec.getNodeRepresentation(), ec.getValue(), ec.getSchemas().get(0), trans.stl());
            if (p.getAttrValBool("isUserCreatedSzenario", false))
            {
                generatedID = p;
                break;
            }
        }

        if (generatedID == null)
            throw new SException(SExceptionInfoPAP.InvalidPolicySetCount, "Code generatedID is NULL", handler().buildCfgHierarchyInfo());

        // For SET_SELECTOR_POLICY: a health professional may submit one document only, while a
        // citizen must submit exactly two, consent and policy together.
        if (checkDocCnt)
        {
            if (!citizenAccess && trans.submitRequestParser().getDocs().size() > 1)
                throw new SException(SExceptionInfoPAP.InvalidPolicySetCount, "CREATE_USER_SZENARIO - HCP is not allowed to set a Policy - only BPPC is allowed",
                    handler().buildCfgHierarchyInfo());

            if (citizenAccess && trans.submitRequestParser().getDocs().size() != 2)
                throw new SException(SExceptionInfoPAP.InvalidPolicySetCount, "CREATE_USER_SZENARIO - citizenAccess:BPPC and XACML must be submitted in one submission",
                    handler().buildCfgHierarchyInfo());
        }

        return generatedID;
    }

    /**
     * Finds the stored policy among the approved documents by exact match on xacmlPolicyCode;
     * returns null when there is none.
     */
    private XdsDoc getXACMLPolicyDoc(XdsTransactionInstance trans, XdsQueryRspParser existingBPPCs) throws SException
    {
        List<XdsDoc> existingPolicy = docForEventCode(existingBPPCs.getDocs(), trans, xacmlPolicyCode.getCode(), xacmlPolicyCode.getCodingScheme(), false);

        // With several matches the list is sorted with XdsDocDateSorter and the first entry is
        // used.
        if (existingPolicy.size() > 1)
        {
            trans.stl().warn("found multiple approved XACML policy - use newest");
            Collections.sort(existingPolicy, new XdsDocDateSorter());
        }

        if (existingPolicy.size() == 0)
        {
            trans.stl().notice("no XACML policies found with status approved");

            return null;
        }

        return existingPolicy.get(0);
    }

    private Element readPolicyFromXds(XdsTransactionInstance trans, XdsDoc doc) throws SException
    {
        // Retrieves the document from the repository resolved from its own repository unique ID.
        InputStream in =
            trans.xRetrieveDoc(resolveXdsRepository(trans, XdsDoc.T_RepositoryUniqueId.read(doc, true).value()).getRetrieveDocumentEndpoint(), doc);
        try
        {
            // Any retrieval stream or XML error surfaces as InvalidXACMLPolicySet with the cause
            // attached.
            return new XmlReader().read(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new SException(SExceptionInfoPAP.InvalidXACMLPolicySet, "unable to create XML Element from stored Policy", handler().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * Appends without duplicates, using contains and therefore XdsDoc equality, so group matches
     * listed twice are deprecated once.
     */
    private void addDocsToDeprecate(List<XdsDoc> toadd, List<XdsDoc> docsToDeprecate, STL stl)
    {
        for (XdsDoc doc : toadd)
            if (!docsToDeprecate.contains(doc))
            {
                stl.trace("add BPPC to deprecate :" + doc.getId());
                docsToDeprecate.add(doc);
            }
    }

    /**
     * Selects the attribute by role, for example patientExistingDoc for citizen access and
     * hcpExistingDoc otherwise.
     */
    private ExistingDocHandling existingDocHandling(boolean citizenAccess, Code policy) throws SException
    {
        String val = attrNN(policy, (citizenAccess ? "patient" : "hcp") + "ExistingDoc");

        // ERROR denies the submission for this role with DocumentSubmitDenied.
        if (val.equals("ERROR"))
            throw new SException(SExceptionInfoXDS.DocumentSubmitDenied,
                citizenAccess ? "citizen is not allowed to execute " + policy.buildCfgHierarchyInfo() : "HCP is not allowed to execute " + policy.buildCfgHierarchyInfo(),
                handler().buildCfgHierarchyInfo());

        // Any other value not naming an ExistingDocHandling constant makes valueOf throw
        // IllegalArgumentException.
        return ExistingDocHandling.valueOf(val);
    }

    /**
     * Adds an ebRIM RPLC association to the request XML so that the registry replaces docToRplc
     * with newDoc when the submission is processed.
     */
    private void addRPLCAssoc(XdsTransactionInstance trans, XdsDoc docToRplc, XdsDoc newDoc)
    {
        trans.stl().info("addRPLCAssoc - replace existing document :" + docToRplc.getId().value());

        // add the RPLC association to the submission of the new document
        Element elemParent = (Element) newDoc.getXmlRef().getParentNode();

        // Created in the document that owns newDoc's element and added beside it, so it travels in
        // the same submission.
        Element assoc = elemParent.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", "Association");
        // A random urn:uuid ID gives each association a distinct identifier within the submission.
        assoc.setAttribute("id", "urn:uuid:" + UUID.randomUUID().toString());

        // RPLC, source is the new document and target is the replaced one; reversing them would
        // replace the wrong document.
        assoc.setAttribute("associationType", "urn:ihe:iti:2007:AssociationType:RPLC");
        assoc.setAttribute("sourceObject", newDoc.getId().value());
        assoc.setAttribute("targetObject", docToRplc.getId().value());

        trans.stl().debug("addRPLCAssoc - sourceObject :" + newDoc.getId().value() + " replaces targetObject :" + docToRplc.getId().value());
        trans.stl().trace(new STLXmlElemContent(assoc, "RPLC_assoc"));

        elemParent.appendChild(assoc);
    }

    /**
     * Returns the documents that contain a matching event code, either by exact code and first
     * scheme or, with matchGroup, by equal policyGroup attribute.
     */
    private List<XdsDoc> docForEventCode(XdsDocs docs, XdsTransactionInstance trans, String eventCode, String schema, boolean matchGroup) throws SException
    {
        Code policyGroup = null;
        String policyGroupVal = null;

        // The group value is read from the searched code's configuration, so the searched code
        // itself must resolve.
        if (matchGroup)
        {
            policyGroup = codeNN(eventCode, schema, trans.stl()); // get Policy Group prefix of existing document
            policyGroupVal = attrNN(policyGroup, "policyGroup");
        }

        List<XdsDoc> matching = new ArrayList<XdsDoc>();
        // A document is added once for each matching event code, so with group matching one
        // document can appear several times.
        for (XdsDoc doc : docs)
        {
            XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(doc, true);
            for (XdsValueClassification ec : (ArrayList<XdsValueClassification>) eventCodes.value())
            {

                // check policyGroup
                if (matchGroup)
                {
                    // Every event code of every existing document must resolve when group matching
                    // is used, otherwise the whole search throws.
                    Code policyCode = codeNN(ec.getNodeRepresentation(), ec.getSchemas().get(0), trans.stl());
                    if (policyGroupVal.equals(attrNN(policyCode, "policyGroup")))
                    {
                        trans.stl().debug(policyCode + " matches received policy GROUP " + policyGroupVal + ", add doc:" + doc.getId());
                        matching.add(doc);
                    }
                    else
                        trans.stl().trace(policyCode + " DOES NOT matche received policy GROUP " + policyGroupVal);
                }
                else
                {
                    // normal matching
                    if (ec.getNodeRepresentation().equals(eventCode) && ec.getSchemas().get(0).equals(schema))
                    {
                        // Plain matching compares raw strings only, so the same code under a
                        // different first scheme does not match.
                        trans.stl().debug(" doc matches event code :" + eventCode + "^^" + schema + ", return doc:" + doc.getId());
                        matching.add(doc);
                    }
                    else
                        trans.stl().debug(" doc DOES NOT matche event code :" + eventCode + "^^" + schema + ", received:" + ec);
                }

            }

        }
        return matching;
    }

    /**
     * Used only for its side effect: codeNN throws for an event code that is unknown or has a
     * mismatching scheme.
     */
    private void checkAllEventCodeKnownAsPolicy(XdsDocs docs, XdsTransactionInstance trans) throws SException
    {
        for (XdsDoc doc : docs)
        {
            XdsValueClassificationList eventCodes = XdsDoc.T_EventCode.read(doc, true);
            for (XdsValueClassification ec : (ArrayList<XdsValueClassification>) eventCodes.value())
            {
                Code policyCode = codeNN(ec.getNodeRepresentation(), ec.getSchemas().get(0), trans.stl());
                trans.stl().trace("found policyCode " + policyCode + " in eventCodeList of BPPC");
            }
        }
    }

    /**
     * Reads a required attribute of a code or configuration object, turning a missing value into
     * UnableToAccessConfigEntry.
     */
    public String attrNN(CodeObject cob, String attr) throws SException
    {
        try
        {
            return cob.getAttrValNotNull(attr);
        }
        catch (CodeSystemException e)
        {
            throw new SException(SExceptionInfoPAP.UnableToAccessConfigEntry, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * Same as the four-argument form with no display value.
     */
    public Code codeNN(String code, String schema, STL stl) throws SException
    {
        return codeNN(code, null, schema, stl);
    }

    /**
     * Resolves a policy code, allowing codes that are not configured when the scheme set has a
     * wildcard code in the same scheme; all lookup failures become UnknownPolicyIdentifier.
     */
    public Code codeNN(String code, String display, String schema, STL stl) throws SException
    {
        try
        {
            Code policy = null;

            // Without a scheme the wildcard is never used and the code must be configured.
            if (schema != null)
            {
                policy = schemeSet.getCode("*");
                if (policy != null)
                {

                    // an explicitly configured code takes precedence over the wildcard code
                    Code c = schemeSet.getCode(code);
                    // A configured code always wins over the wildcard, and its scheme is checked
                    // below.
                    if (c != null)
                    {
                        policy = c;
                    }
                    // check schema
                    else
                    {
                        // A scheme differing from the wildcard's falls through to the direct
                        // lookup, which throws if the code is not configured.
                        if (!policy.getCodingScheme().equals(schema))
                        {
                            stl.trace("received policy code schame :" + schema + ", does not match * schema :" + policy.getCodingScheme());
                            policy = null;
                        }
                        else
                        {
                            // get attribute settings of xamcl policy of wildcard code
                            Code policyOrg = policy;
                            // For example, received code U1 in the wildcard's scheme becomes a
                            // copy of the wildcard whose key, code and policyGroup are U1 and
                            // whose display is the given display or U1; each generated code is
                            // thus its own policy group.
                            policy = ((CodeImpl) policyOrg).reCreate();
                            policy.setAttribute("key", code);
                            policy.setAttribute("code", code);
                            policy.setAttribute("display", (display != null ? display : code));
                            policy.setAttribute("policyGroup", code);

                            // keep the xacmlDsc of the wildcard code
                            policy.setAttribute("setXacmlDsc", policyOrg.getAttrVal("setXacmlDsc"));

                            stl.trace("recreated User Created Szenario code:" + policy);
                        }
                    }
                }
            }

            // Reached when no wildcard exists, no scheme was given, or the scheme did not match
            // the wildcard.
            if (policy == null)
            {
                policy = schemeSet.getCodeNN(code);
            }

            // Also checks configured codes found through the wildcard path, so a configured code
            // sent under another scheme is rejected.
            if (schema != null && !policy.getCodingScheme().equals(schema))
                throw new CodeSystemException("schema :" + schema + " does not match policy codingScheme :" + policy.getCodingScheme());

            return policy;
        }
        catch (CodeSystemException e)
        {
            throw new SException(SExceptionInfoPAP.UnknownPolicyIdentifier, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
        }
    }

    /**
     * Builds submission set data for a new submission from one document: its patient ID, first
     * author institution and type code.
     */
    private SubmissionSetMetadata submissionSetMetadata(String comment, XdsDoc docs, STL stl) throws SException
    {
        SubmissionSetMetadata subSet = new SubmissionSetMetadata();

        // Source ID comes from the XdsSourceID handler attribute, with a built-in default.
        subSet.setSourceID(handler().getAttrVal("XdsSourceID", "Acme.ACS.Source"));

        subSet.setPatientID(XdsDoc.T_PatId.read(docs, true).value());

        stl.trace("add patientID '" + subSet.getPatientID() + "' from document");

        // A new submission time and unique ID are generated for each call.
        subSet.setSubmissionTime(subSet.createDateTime());
        subSet.setUniqueID(subSet.createUniqueID());

        subSet.setDescription(comment);
        subSet.setName(comment);

        List<String> author = new ArrayList<String>();

        XdsValueStringList authors = XdsDoc.T_AuthorInstitution.read(docs, true);
        // Only the first author institution is used; a document without one fails in the read or
        // at get(0).
        author.add(authors.value().get(0));

        subSet.setAuthor(new ArrayList<AuthorMetadata>());

        subSet.getAuthor().add(new AuthorMetadata(author, null, null));
        stl.trace("add author '" + author + "' from document");

        try
        {
            // The type code is read three times from the same document, once for each part.
            String code = XdsDoc.T_TypeCode.read(docs, true).getNodeRepresentation();
            String value = XdsDoc.T_TypeCode.read(docs, true).getValue();
            List<String> schema = XdsDoc.T_TypeCode.read(docs, true).getSchemas();

            stl.trace("add typeCode '" + code + "/" + value + "/" + schema + "' from document");

            subSet.setContentTypeCode(new IHEClassification(code, value, schema));
        }
        catch (Exception e1)
        {
            // Any failure while reading or building the type code is reported as
            // UnableToReadMetadataAttribute.
            throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, e1.getMessage(), handler().buildCfgHierarchyInfo(), e1);
        }

        return subSet;

    }


    /**
     * Parses a fixed string as a java.net.URI and prints it; an invalid string throws
     * URISyntaxException.
     */
    public static void main(String[] args) throws URISyntaxException
    {
        System.out.println(new URI("acp:rsp:1.2.276.0.76.3.1.250.12.1.8.6.2"));
    }
}
