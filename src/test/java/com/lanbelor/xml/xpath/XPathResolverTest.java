/*
 * Checks XPathResolver on one namespaced HL7 v2 XML message. The same resolver first answers a
 * prefixed path with the JDK engine. After setUseSaxon(true) it answers XPath 2.0 wildcard steps,
 * and a list query returns the values in document order.
 */
package com.lanbelor.xml.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanbelor.xml.reader.XmlReader;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** XPath over namespaced documents, 1.0 (JDK) and 2.0 (Saxon). */
class XPathResolverTest {

    private static final String XML = "<ADT_A01 xmlns='urn:hl7-org:v2xml'><PID><PID.3><CX.1>4711</CX.1></PID.3>"
            + "<PID.3><CX.1>0815</CX.1></PID.3></PID></ADT_A01>";

    @Test
    void resolvesWithBoundPrefixesAndSaxonWildcards() throws Exception {
        Document doc = new XmlReader().read(XML);
        XMLNamespaceResolver ns = new XMLNamespaceResolver();
        ns.put("x", "urn:hl7-org:v2xml");
        XPathResolver r = new XPathResolver(ns);
        // Only x is bound here. The v2 prefix in the same path must resolve from the resolver's
        // own mappings for this to pass.
        assertEquals("4711", r.resolveSingleValue(doc, "/x:ADT_A01/v2:PID/v2:PID.3/v2:CX.1"));
        r.setUseSaxon(true);
        // The predicate keeps children whose name ends in .3, and [2] picks the second PID.3,
        // which is 0815.
        assertEquals("0815", r.resolveSingleValue(doc, "string(/*:ADT_A01/*:PID/*[ends-with(name(), '.3')][2])"));
        List<String> ids = r.resolveValues(doc, "//*:CX.1", String.class);
        assertEquals(List.of("4711", "0815"), ids);
    }
}
