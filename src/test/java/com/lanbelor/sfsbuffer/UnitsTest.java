/*
 * Checks how SUtil and SBaseUtil convert configuration strings to milliseconds or bytes and back.
 * The forms covered are number.unit, number and unit split by a space, a bare number, and
 * fractions such as 1.5.kb. Unknown units and non-numeric values are rejected with
 * IllegalArgumentException, and formatted strings parse back to the same value.
 */
package com.lanbelor.sfsbuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanbelor.generalpurpose.utils.SUtil;

import org.junit.jupiter.api.Test;

/** Size and time units as the configurations write them. */
class UnitsTest {

    @Test
    void parsesConfiguredTimes() {
        assertEquals(10000, SUtil.toMillis("10.seconds"));
        assertEquals(60000, SUtil.toMillis("1.minute"));
        assertEquals(500, SUtil.toMillis("500.millis"));
        assertEquals(7 * 86400000L, SUtil.toMillis("7 days"));
        // A bare number has no unit and is taken as milliseconds.
        assertEquals(250, SUtil.toMillis("250"));
        assertThrows(IllegalArgumentException.class, () -> SUtil.toMillis("10.parsecs"));
        assertThrows(IllegalArgumentException.class, () -> SUtil.toMillis("ten.seconds"));
    }

    @Test
    void parsesConfiguredSizes() {
        assertEquals(20L << 20, SBaseUtil.fromSizeUnit2Bytes("20.mb"));
        // -1 without a unit passes through unchanged.
        assertEquals(-1, SBaseUtil.fromSizeUnit2Bytes("-1"));
        // 1.5 × 1024 = 1536: the first dot belongs to the number and kb counts 1024 bytes.
        assertEquals(1536, SBaseUtil.fromSizeUnit2Bytes("1.5.kb"));
        assertThrows(IllegalArgumentException.class, () -> SBaseUtil.fromSizeUnit2Bytes("20.parsecs"));
    }

    @Test
    void formatsWhatItParses() {
        assertEquals("20.mb", SBaseUtil.toSizeUnitString(20L << 20));
        assertEquals("1.5.kb", SUtil.toSizeUnitString(1536));
        assertEquals("1.5.minutes", SUtil.toTimeUnitString(90000));
        assertEquals("1.second", SBaseUtil.toTimeUnitString(1000));
        assertEquals(90000, SUtil.toMillis(SUtil.toTimeUnitString(90000)));
    }
}
