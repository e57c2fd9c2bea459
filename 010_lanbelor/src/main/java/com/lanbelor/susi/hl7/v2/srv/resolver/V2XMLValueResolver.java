/*
 * Resolves a single value or a list of values from the XML form of an HL7 v2 request or response
 * message by evaluating one XPath expression. afterInitCS must run first: it reads the phase flag,
 * builds the XPath either from an "hl7Path" attribute or takes it verbatim from "attribute", and
 * registers extra namespaces. resolveValue and resolveValueList then pick the request or response
 * document from V2TransactionData, evaluate the expression and pass each result through mapValue.
 * Any failure while reading or evaluating is rethrown as an SException.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xml.xpath.XMLNamespaceResolver;
import com.lanbelor.xml.xpath.XPathResolver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Document;

public class V2XMLValueResolver extends ValueResolverBase<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by afterInitCS; until then both this and xPathResolver are null, so resolving
     * before initialization cannot work.
     */
    private String xpath = null;
    private XPathResolver xPathResolver = null;
    /**
     * True selects the request document, false the response document; the constructor default of
     * true is overwritten by the "requestPhase" attribute, which also defaults to true.
     */
    private boolean requestPhase;

    public V2XMLValueResolver() {
        requestPhase = true;
    }

    @Override
    public void afterInitCS() throws CodeSystemException {
        super.afterInitCS();

        requestPhase = getAttrValBool("requestPhase", true);

        // created OOTB namespace resolver for augmenting with XPath resolver
        XMLNamespaceResolver namespaceResolver = new XMLNamespaceResolver();
        xPathResolver = new XPathResolver(namespaceResolver); // make use of OOTB namespace resolver, but add namespaces if existing as well
        xPathResolver.setUseSaxon(true);

        String hl7Path = getAttrVal("hl7Path");

        // "hl7Path" takes precedence; "attribute" is read only when it is absent and must then be
        // present.
        if(hl7Path != null) {
            // translate an HL7 path like "/SEG[rep]-field[rep]-comp[rep]" into an XPath expression
            String[] comps = hl7Path.split("-");
            String segment = comps[0];
            if(segment.startsWith("/"))
                segment = segment.substring(1);
            if(segment.startsWith("."))
                segment = segment.substring(1);
            StringBuilder xpathBuilder = new StringBuilder("string(/");
            appendNameAndRep(xpathBuilder, segment, true);
            appendNameAndRep(xpathBuilder, comps[1], false);
            if(comps.length > 2)
                appendNameAndRep(xpathBuilder, comps[2], false);
            if(comps.length > 3)
                appendNameAndRep(xpathBuilder, comps[3], false);
            xpathBuilder.append(")");
            xpath = xpathBuilder.toString();
        } else {
            xpath = getAttrValNotNull("attribute");
        }

        // Each child of the "namespaces" code item adds a prefix-to-URI pair to the namespace
        // resolver passed to xPathResolver above.
        CodeItem cob = getCI("namespaces");
        if(cob!=null) {
            cob.getChilds().forEach(x -> namespaceResolver.put(x.getKey(), x.getValue()));
        }

    }

    public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {

        V2TransactionData v2Data = (V2TransactionData)data;
        String value = null;
        try {

            Document document;

            if(requestPhase)
                document = v2Data.rqMsgXml();
            else {
                document = v2Data.rspMsgXml();
            }

            stl.info(DateTimeUtils.currentTime() + ": Resolving V2 Value using XPATH: " + xpath);
            // The expression built from hl7Path is wrapped in string(), so it yields one text
            // value, which is empty when nothing matches.
            value = xPathResolver.resolveSingleValue(document, xpath);

        } catch (Exception e) {
            throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message, e.getMessage ( ),
                    "V2XMLValueResolver", e);
        }

        // mapValue is applied after the try block, so its exceptions are not wrapped like the
        // lookup's.
        return mapValue(value, stl);
    }

    public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {

        V2TransactionData v2Data = (V2TransactionData)data;
        List<String> values = null;
        try {
            Document document;

            if(requestPhase)
                document = v2Data.rqMsgXml();
            else {
                document = v2Data.rspMsgXml();
            }

            // Uses the same expression and document choice as resolveValue but asks for every
            // match as a String.
            values = xPathResolver.resolveValues(document, xpath, String.class);
        } catch (Exception e) {
            throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message, e.getMessage ( ),
                    "V2XMLValueValidator", e  );
        }
        if(values != null) {
            // Null and whitespace-only entries are dropped before mapping, so they never reach
            // mapValue; a null list is returned unchanged.
            values.removeIf(x -> x == null || x.trim().isEmpty());
            for(int i = 0; i < values.size(); i++) {
                String val = values.get(i);
                // Replaces each entry in place with its mapped value, keeping the order of the
                // matches.
                values.set(i, mapValue(val, stl));
            }
        }

        return values;
    }

    public SusiValuesResolver.ValuesResolverType type() {
        return SusiValuesResolver.ValuesResolverType.HL7V2;
    }

    /**
     * A trailing "[n]" is read as the repetition and emitted as an XPath position predicate; n of
     * 0 or no brackets adds no predicate. Fields must be numeric: "05" becomes ".5", and text such
     * as "A" throws NumberFormatException.
     */
    private static void appendNameAndRep(StringBuilder xpathBuilder, String field, boolean isSegment) {
        String fieldValue = field;
        Integer fieldRep = 0;
        if (fieldValue.endsWith("]")) {
            fieldRep = Integer.parseInt(fieldValue.substring(fieldValue.indexOf("[") + 1, fieldValue.indexOf("]")));
            fieldValue = fieldValue.substring(0, fieldValue.indexOf("["));
        }
        if (isSegment) {
            xpathBuilder.append("/*:");
            xpathBuilder.append(fieldValue);
        } else {
            // Field and component elements are matched by name suffix, for example ".5" matches
            // OBX.5, regardless of segment prefix.
            xpathBuilder.append("/*[ends-with(name(), '.").append(Integer.parseInt(fieldValue)).append("')]");
        }
        if (fieldRep > 0) {
            xpathBuilder.append("[").append(fieldRep).append("]");
        }
    }

    /**
     * Parses a pipe-delimited file with lines joined by carriage returns, configures the resolver
     * with an hl7Path, and prints the value; setAttributes must come before afterInitCS.
     */
    public static void main(String [] args) {
        try {

            final STL stl = new STLSysOut();
            Message msg = new PipeParser().parse(Files.readAllLines(Paths.get("/Users/jdoe/tmp/ORU_Sample.txt")).stream().collect(Collectors.joining("\r")));
            V2TransactionData data = new V2TransactionData(stl, msg);

            V2XMLValueResolver resolver = new V2XMLValueResolver();

            HashMap<String, String> localAttributes = new HashMap<>();

            localAttributes.put("key", "resolver");
            localAttributes.put("hl7Path", "/OBX[1]-5[1]-1[1]");

            resolver.setAttributes(localAttributes);
            resolver.afterInitCS();
            String s = resolver.resolveValue(data, null, stl);
            System.out.println("value is: " + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
