/*
 * Base class for SOAP handlers that adds assertion prerequisites and XML byte conversions.
 * classLoaded reads the requiredAssertions and checkAllAssertionsValidated attributes. preExecute
 * then checks that each required type is present, validated and valid in the cached
 * SAMLAssertionContainer, and optionally runs the container's all-validated check with the exclude
 * and include attributes. Every failure there throws an InternalExternalException wrapping a
 * specific SException, marked WSSE_InvalidSecurity. toByteA and toElement convert between a DOM
 * Element and bytes, reporting failures as UnableToSerializeXML.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

public abstract class SOAPExecutionHandler<A extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<A> {

    /**
     * A null or empty list disables the per-type checks entirely.
     */
    private List<String> requiredAssertions = null;
    private boolean checkAllAssertionsValidated = false;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        requiredAssertions = handler().getAttrValStrgList("requiredAssertions", null);
        checkAllAssertionsValidated = handler().getAttrValBool("checkAllAssertionsValidated", false);
    }

    @Override
    public void preExecute(A trans) throws SException {
        // The superclass pre-execution runs first; the assertion checks follow it.
        super.preExecute(trans);
        if (requiredAssertions != null && requiredAssertions.size() > 0) {
            // The container is only required when assertions are listed, so a handler without
            // requirements runs even when no container exists.
            SAMLAssertionContainer assContainer = (SAMLAssertionContainer) trans.data().getCachedObject("SAMLAssertionContainer");
            if (assContainer == null)
                throw new InternalExternalException(
                        new SException(
                                SExceptionInfoWSSE.SAMLAssertionContainerIsNull,
                                "assertions are required by the handler - is the assertionExtractionHandler enabled for the transaction ?",
                                handler().buildCfgHierarchyInfo()),
                        SExceptionInfoWSSE.WSSE_InvalidSecurity);

            // Types are checked in list order and the first failure stops the loop; e.g. with
            // ["A","B"] and A missing, only A is reported and B is not examined.
            for (String assType : requiredAssertions) {

                WrappedSAMLAssertion ass = assContainer.assertion(assType);

                if (ass == null)
                    throw new InternalExternalException(
                            new SException(
                                    SExceptionInfoWSSE.SpecificAssertionNotFound,
                                    "'" + assType
                                            + "' assertion is required by the handler - is the assertionExtractionHandler enabled for the transaction ?",
                                    handler().buildCfgHierarchyInfo()),
                            SExceptionInfoWSSE.WSSE_InvalidSecurity);

                // Presence is checked first, then the validated flag, then validity, so an
                // unvalidated assertion is reported as not validated rather than not valid.
                if (!ass.validated())
                    throw new InternalExternalException(
                            new SException(
                                    SExceptionInfoWSSE.SAMLAssertionWasNotValidated,
                                    "type '" + assType
                                            + "'but required by the handler - is the assertionValdiationHandler enabled for the transaction ?",
                                    handler().buildCfgHierarchyInfo()),
                            SExceptionInfoWSSE.WSSE_InvalidSecurity);

                if (!ass.valid())
                    throw new InternalExternalException(
                            new SException(
                                    SExceptionInfoWSSE.SAMLAssertionIsNotValid,
                                    "type '" + assType + "' but required by the handler :" + handler().getKey(),
                                    handler().buildCfgHierarchyInfo()),
                            SExceptionInfoWSSE.WSSE_InvalidSecurity);
            }

        }

        // This check is independent of requiredAssertions; when both are configured, both run and
        // the container is looked up again.
        if (checkAllAssertionsValidated) {
            SAMLAssertionContainer assContainer = (SAMLAssertionContainer) trans.data().getCachedObject("SAMLAssertionContainer");
            if (assContainer == null)
                throw new InternalExternalException(
                        new SException(
                                SExceptionInfoWSSE.SAMLAssertionContainerIsNull,
                                "assertions are required by the handler - is the assertionExtractionHandler enabled for the transaction",
                                handler().buildCfgHierarchyInfo()),
                        SExceptionInfoWSSE.WSSE_InvalidSecurity);

            // Uses the same exclude and include attribute names as CheckAllAssertionsValidated;
            // they default to null when absent.
            assContainer.checkAllValidated(handler().getAttrVal("exclude", null), handler().getAttrVal("include", null));

        }
    }

    /**
     * Serializes the element's subtree into an in-memory buffer and returns its bytes; an
     * IOException is rewrapped with the handler's configuration hierarchy.
     */
    public byte[] toByteA(Element e) throws SException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            new XmlSerializer().serialize(e, out);
        } catch (IOException ee) {
            throw new SException(SExceptionInfoSoap.UnableToSerializeXML,
                                 ee.getMessage(),
                                 handler().buildCfgHierarchyInfo(),
                                 ee);
        }

        return out.toByteArray();
    }

    /**
     * Parses the bytes as a complete XML document and returns its root element; any parsing
     * exception is rewrapped with the same error code as serialization.
     */
    public Element toElement(byte[] b) throws SException {
        try {
            return XmlCreator.createDocument(b).getDocumentElement();
        } catch (Exception ee) {
            throw new SException(SExceptionInfoSoap.UnableToSerializeXML,
                                 ee.getMessage(),
                                 handler().buildCfgHierarchyInfo(),
                                 ee);
        }

    }
}
