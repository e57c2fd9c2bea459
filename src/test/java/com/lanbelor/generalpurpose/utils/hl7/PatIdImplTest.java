/*
 * Checks that a CX patient id is split into extension, root, authority name and id type, that its
 * XDS form keeps only the extension and root with ISO, and that an id without an assigning
 * authority or without an extension is rejected.
 */
package com.lanbelor.generalpurpose.utils.hl7;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** CX patient ids as HL7 v2 and XDS write them. */
class PatIdImplTest {

    @Test
    void readsCxAndWritesXdsForm() {
        PatIdImpl p = new PatIdImpl("4711^^^KH&1.2.40.0.34&ISO^PI");
        assertEquals("4711", p.getExtension());
        assertEquals("1.2.40.0.34", p.getRoot());
        assertEquals("KH", p.getAssigningAuthorityName());
        assertEquals("PI", p.getPatIDType());
        // The XDS form drops the authority name KH and the type PI, leaving extension^^^&root&ISO.
        assertEquals("4711^^^&1.2.40.0.34&ISO", p.getXdsCX());
        assertEquals("4711^^^&1.2.3&ISO", new PatIdImpl("4711", "1.2.3", null, "", "PI").getXdsCX());
    }

    @Test
    void rejectsIdWithoutAssigningAuthority() {
        assertThrows(IllegalArgumentException.class, () -> new PatIdImpl("4711"));
        assertThrows(IllegalArgumentException.class, () -> new PatIdImpl("^^^&1.2.3&ISO"));
    }
}
