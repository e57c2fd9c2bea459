/*
 * Reads a Base64-encoded XML assertion from the Authorization header, parses it, logs it at DEBUG
 * and hands its root element to the inherited handleFinalExtractAssertions. The token types it
 * accepts come from configuration and default to IHE-SAML and Bearer. OpenSAML is started once
 * when the class loads.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.contents.STLXmlDocContent;

import java.util.Arrays;
import java.util.List;

import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class HttpAssertionExtractionHandler extends AssertionExtractionBaseHandler<SusiHttpTransactionInstance> {

    private static final List<String> DEFAULT_POSSIBLE_TOKEN_TYPES = Arrays.asList("IHE-SAML", "Bearer");
    private static final String POSSIBLE_TOKEN_TYPES_KEY = "possibleTokenTypes";

    // OpenSAML has to be initialized before any assertion is processed
    static {
        try {
            // A failed initialization surfaces as a RuntimeException while the class loads, so the
            // handler cannot be used at all.
            InitializationService.initialize();
        } catch (InitializationException e) {
            throw new RuntimeException(e);
        }
    }

    private List<String> possibleTokenTypes;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        final String[] possibleTypes = handler().getAttrValStrgA(POSSIBLE_TOKEN_TYPES_KEY);
        // A missing or empty "possibleTokenTypes" attribute falls back to the default list.
        possibleTokenTypes = possibleTypes != null && possibleTypes.length > 0 ?
                Arrays.asList(possibleTypes) : DEFAULT_POSSIBLE_TOKEN_TYPES;
    }

    @Override


    public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {

        final Document document = HttpAssertionExtractor.extractAssertionDocument(trans, possibleTokenTypes);

        trans.stl().addContent(STLLevel.DEBUG, new STLXmlDocContent(document, "Assertion"));

        trans.stl().info("Adding the Assertion to the Transaction Context.");
        // The root element is wrapped in a one-entry NodeList so the inherited step receives it
        // alongside the whole document.
        handleFinalExtractAssertions(trans, new SingleElementNodeList(document.getDocumentElement()), document);

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * item(0) returns the wrapped node, any other index throws IndexOutOfBoundsException, and the
     * length is fixed at 1.
     */
    class SingleElementNodeList implements NodeList {

        private Node element;

        public SingleElementNodeList(Node element) {
            this.element = element;
        }

        @Override
        public Node item(int index) {
            if (index == 0) return element;
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getLength() {
            return 1;
        }
    }
}
