/*
 * Runs SRDataset2Html.main on a sample SR file and checks the title, the observer name and a
 * finding in the HTML it writes.
 */
package com.lanbelor.dcmutils.transform;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SRDataset2HtmlTest {

    @Test
    void mainWritesSrFileAsHtml(@TempDir Path dir) throws Exception {
        Path html = dir.resolve("sr.html");
        // The input path is relative to the working directory, so the test must run from the
        // project directory.
        SRDataset2Html.main(new String[] {"src/test/resources/dicom/sr.dcm", html.toString()});
        // the HTML output may write non-ASCII letters as entities
        String text = Files.readString(html, StandardCharsets.UTF_8).replace("&szlig;", "ß").replace("&auml;", "ä");
        assertTrue(text.contains("<h1>Diagnostic Imaging Report</h1>"), text);
        assertTrue(text.contains("Observer: Weiß Eva"), text);
        assertTrue(text.contains("<b>Finding</b>: Keine Auffälligkeiten."), text);
    }
}
