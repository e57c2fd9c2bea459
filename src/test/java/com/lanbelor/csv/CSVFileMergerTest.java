/*
 * Runs CSVFileMerger.merge on three semicolon-separated files from the class path and writes into
 * a JUnit temporary directory. inputs opens each file as a UTF-8 CSVFile with ';' as separator.
 * The tests check the merged text, and that the chunk directory is empty after both success and
 * failure.
 */
package com.lanbelor.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Merges the three files of src/test/resources/csv/input with the settings of CSVFileMerger.main. */
class CSVFileMergerTest {

    /**
     * A fresh directory for each test, so the output and chunk directories never hold files from
     * earlier runs.
     */
    @TempDir
    Path dir;

    private List<CSVFile> inputs() throws Exception {
        List<CSVFile> files = new ArrayList<>();
        for (String name : new String[] {"person_info", "person_finance", "person_nationality"}) {
            Path path = Path.of(getClass().getResource("/csv/input/" + name + ".csv").toURI());
            files.add(new CSVFile(path.toString(), StandardCharsets.UTF_8, ';'));
        }
        return files;
    }

    // Keys 2, 3, 4 and 1+6 fill chunks 0, 1, 2 and 4 of 5; chunk 3 stays empty. Key 3 has no finance record.
    // A chunk delimiter of two characters gives the same lines.
    @ParameterizedTest
    @CsvSource(value = {"|;", "Id|;", "Id|##"}, delimiter = '|')
    void mergesOneLinePerKey(String keyName, String chunkDelimiter) throws Exception {
        Path out = dir.resolve("out/merged.csv");
        // Arguments as used here: column separator, chunk delimiter, the filler "-" written for
        // fields a key lacks (see key 3), output file, chunk directory, 5 chunks, key column 0 and
        // key name. The empty key name in the first source row arrives as null.
        CSVFileMerger.merge(inputs(), ";", chunkDelimiter, "-", out.toString(), dir.resolve("chunks").toString(),
                5, 0, keyName, StandardCharsets.UTF_8);
        assertEquals("Id;Name;Firstname;Income;Currency;Nationality\n"
                + "2;Meier;Anna;81000;EUR;DE\n"
                + "3;Keller;Peter;-;-;CH\n"
                + "4;Huber;Lisa;72000;CHF;AT\n"
                + "1;Müller;Hans;55000;CHF;CH\n"
                + "6;Frei;Marco;64000;CHF;IT", Files.readString(out));
        // Intermediate chunk files are removed once the merge finishes.
        assertEquals(0, dir.resolve("chunks").toFile().list().length);
    }

    @Test
    void keyIndexBeyondHeadersFailsAndCleansUp() throws Exception {
        Path chunks = dir.resolve("chunks");
        // Key index 6 is past the available headers and must be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CSVFileMerger.merge(inputs(), ";", ";", "-",
                dir.resolve("merged.csv").toString(), chunks.toString(), 5, 6, null, StandardCharsets.UTF_8));
        // The chunk directory exists afterwards but holds no files, so the failure also removed
        // whatever had been written there.
        assertEquals(0, chunks.toFile().list().length);
    }
}
