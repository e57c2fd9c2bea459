/*
 * Stand-in for dcm4che 1.x, which no package registry serves (see README, "Stand-ins"): the character
 * set named by Specific Character Set (0008,0005), used to decode and encode text values.
 */
package org.dcm4che.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class SpecificCharacterSet {

    /** Without (0008,0005) text is plain ASCII; Latin-1 reads it alike and keeps any other byte. */
    static final Charset DEFAULT = StandardCharsets.ISO_8859_1;

    private static final Map<String, String> CHARSETS = Map.of(
        "ISO_IR 100", "ISO-8859-1", "ISO_IR 101", "ISO-8859-2", "ISO_IR 144", "ISO-8859-5",
        "ISO_IR 126", "ISO-8859-7", "ISO_IR 148", "ISO-8859-9", "ISO_IR 192", "UTF-8", "GB18030", "GB18030");

    final Charset charset;

    private SpecificCharacterSet(Charset charset) {
        this.charset = charset;
    }

    /** Null when no value is given; a term not known here falls back to the default. */
    static SpecificCharacterSet valueOf(String[] terms) {
        if (terms == null || terms.length == 0) {
            return null;
        }
        String name = CHARSETS.get(terms[terms.length - 1]);
        return new SpecificCharacterSet(name == null ? DEFAULT : Charset.forName(name));
    }

    static Charset charsetOf(SpecificCharacterSet cs) {
        return cs == null ? DEFAULT : cs.charset;
    }
}
