/*
 * Enforces an XACML obligation on the XDS object that an earlier step cached under EnforcedXdsObj.
 * If that object is a document, a scenario code is added as an event code to it and to each child
 * that is itself a document. The code is also recorded per document UUID in the scenario cache.
 * The code is either configured directly or built on first use from the obligation ID and the code
 * system of a configured value set. Three configuration flags, one per action, decide whether the
 * event code is written, while the cache entry is written in every case.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.enforce.obligation.BaseObligationHandler;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.ValueSet;
import com.lanbelor.xacml.pep.PEPResponse;
import com.lanbelor.xds.cache.XdsCacheUtil;
import com.lanbelor.xds.parser.obj.XdsChild;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * XACML obligation handler which adds the szenario code as event code to the enforced Xds document
 * and its child documents, depending on the transaction action, and stores the szenario in the szenario cache.
 * @see HandlerTerminationCondition
 */
public class XdsXacmlObligationAddDocEventCode
        extends BaseObligationHandler<XdsTransactionInstance> {

    /**
     * Scenario code to apply. When none is configured, execute creates it and keeps it in this
     * field, so later executions reuse that first created code and skip its creation.
     */
    private Code code = null;
    /**
     * Read only when no code is configured.
     */
    private ValueSet vs = null;
    private boolean addEventCodeSumbit = false;
    private boolean addEventCodeQuery = true;
    private boolean addEventCodeRetrieve = false;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // The code is optional, but without it getCINotNull makes a valueSet mandatory.
        code = (Code)handler().getCI("code");
        if (code == null) {
            vs = (ValueSet) handler().getCINotNull("valueSet");
        }
        // These lookups replace the field initialisers with whatever getAttrValBool returns for
        // each flag.
        addEventCodeSumbit = handler().getAttrValBool("addEventCodeSumbit");
        addEventCodeQuery = handler().getAttrValBool("addEventCodeQuery");
        addEventCodeRetrieve = handler().getAttrValBool("addEventCodeRetrieve");
    }

    @Override
    public HandlerTerminationCondition execute(XdsTransactionInstance trans)
            throws SException {
        //default implementation using the XacmlObligation.obligationID as code attribute code
        //admin can optionally configure specific code
        PEPResponse.XACMLObligation obligation = obligation(trans);
        // The code is built from the obligation ID, with the value set's code system as coding
        // scheme and the fixed display 'user created szenario'.
        if (code == null) {
            trans.stl().debug("no code configured - lookup codeSystem from valueSet :" + vs.buildCfgHierarchyInfo());
            try {
                code = new CodeImpl();
                code.setAttribute("codingScheme", vs.getCodeSystem().code());
                code.setAttribute("code", obligation.obligationID());
                code.setAttribute("display", "user created szenario");
                code.afterInitCS();
            } catch (CodeSystemException e) {
                throw new SException(SExceptionInfoXDS.UnableToGetCodeItemFromCode,
                        e.getMessage(),
                        handler().buildCfgHierarchyInfo(), e);
            }
        }

        trans.stl().debug("handle :" + handler().buildCfgHierarchyInfo() + " for code:" + code +
                ", obligation is :" + obligation);

        // The enforced object must already be cached under this key; if it is absent the handler
        // throws TransactionDataCacheObjectIsNull instead of skipping.
        XdsObjBase obj = (XdsObjBase)trans.data().getCachedObject("EnforcedXdsObj");
        if (obj == null) {
            throw new SException(SExceptionInfoXDS.TransactionDataCacheObjectIsNull,
                    "EnforcedXdsObj", handler().buildCfgHierarchyInfo());
        }
        // Only documents receive the scenario; other object kinds are logged and left unchanged.
        if (obj instanceof XdsDoc) {
            XdsDoc xdsDoc = (XdsDoc)obj;
            addSzenario(trans, xdsDoc, "ROOT-DOC");
            List<XdsChild<XdsObjBase>> childs = xdsDoc.getChilds();
            trans.stl().debug(handler().buildCfgHierarchyInfo() + " - having '" + childs.size() +
                    "' childDocs to grant Szenario from parentDoc :" + xdsDoc.getId());
            // Children are iterated raw and cast, and only those whose object is an XdsDoc get the
            // scenario, tagged CHILD-DOC in the log.
            for (Object t : childs) {
                XdsChild child = (XdsChild) t;
                if (child.getXObj() instanceof XdsDoc) {
                    trans.stl().debug(handler().buildCfgHierarchyInfo() + " - start to add Szenario to CHILD-DOC '" +
                            child.getXObj().getId() + "' to granted from parentDoc :" + xdsDoc.getId());
                    addSzenario(trans, (XdsDoc)child.getXObj(), "CHILD-DOC");
                } else {
                    trans.stl().debug("handle :" + handler().buildCfgHierarchyInfo() + " - ignore non XDS DOC child :" +
                            obj.getClass().getName());
                }
            }
        } else {
            trans.stl().debug("handle :" + handler().buildCfgHierarchyInfo() + " - ignore non XDS DOC obj:" +
                    obj.getClass().getName());
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Adds the event code when the current action's flag allows it, then records the code in the
     * scenario cache under the document's UUID.
     */
    private void addSzenario(XdsTransactionInstance trans, XdsDoc xdsDoc, String what) throws SException {
        //add event code depending on the action
        String soapAction = trans.data().soapActionRqStr();
        // Because && binds tighter than ||, each action is paired with its own flag. For example,
        // a query with addEventCodeQuery true adds the code even when addEventCodeSumbit is false.
        if (trans.isSubmitAction() && addEventCodeSumbit ||
                trans.isRetrieveAction() && addEventCodeRetrieve ||
                trans.isQueryAction() && addEventCodeQuery) {
            trans.stl().debug(handler().buildCfgHierarchyInfo() + " <" + what + "> adding eventCode for action: " + soapAction);
            xdsDoc.addEventCode(code, trans.stl());
        } else {
            trans.stl().debug(handler().buildCfgHierarchyInfo() + " <" + what + "> NOT adding eventCode for action: " + soapAction);
        }

        //add szenario in cache
        HashMap<String, List<Code>> szenarioCache = XdsCacheUtil.getSzenarioCache(
                trans, handler().buildCfgHierarchyInfo());
        // The cache maps a document UUID to its list of codes. A missing list is created and
        // stored before use, and the contains check stops the same code from being added twice for
        // one document across executions.
        String uuid = xdsDoc.getId().value();
        List<Code> listSzenarios = szenarioCache.get(uuid);
        if (listSzenarios == null) {
            listSzenarios = new ArrayList<Code>();
            szenarioCache.put(uuid, listSzenarios);
        }
        if (!listSzenarios.contains(code)) {
            listSzenarios.add(code);
            trans.stl().debug(handler().buildCfgHierarchyInfo() + " <" + what + "> added szenario '" + code.getDisplay()
                    + "' for document UUID :" + uuid);
        }
    }
    
}
