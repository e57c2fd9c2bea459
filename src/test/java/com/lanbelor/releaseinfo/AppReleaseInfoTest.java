/*
 * Runs AppReleaseInfo.main with -t while standard output goes to a buffer, then checks that the
 * text names project CDM and version TRUNK-SNAPSHOT.
 */
package com.lanbelor.releaseinfo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class AppReleaseInfoTest {

    @Test
    void textModePrintsProjectAndVersion() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            com.lanbelor.releaseinfo.cdm.AppReleaseInfo.main(new String[] {"-t"});
        } finally {
            // Restored in finally, so a failing main does not leave System.out redirected.
            System.setOut(old);
        }
        String text = out.toString();
        assertTrue(text.contains("project: CDM"), text);
        assertTrue(text.contains("version: TRUNK-SNAPSHOT"), text);
    }
}
