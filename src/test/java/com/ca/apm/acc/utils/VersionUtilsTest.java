/*
 * Tests VersionUtils. One part normalises version strings to four numeric parts, and another packs
 * a version into a long whose numeric order follows the version order. A third cuts or pads a
 * version to a given number of parts, and the last parses range expressions, with a precision,
 * into Range objects that test whether a version is included.
 */
package com.ca.apm.acc.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionUtilsTest {

    @Test
    void normalisesVersionStrings() {
        assertEquals("1.2.0.0", VersionUtils.normaliseVersionString("1.2"));
        // Leading zeros are dropped, the text after the hyphen is ignored, and the result is
        // padded to four parts.
        assertEquals("10.2.3.0", VersionUtils.normaliseVersionString("010.02.3-SNAPSHOT"));
        // Five parts are too many, so the result is null.
        assertNull(VersionUtils.normaliseVersionString("1.2.3.4.5"));
        assertNull(VersionUtils.normaliseVersionString("beta"));
    }

    @Test
    void normaliseRejectsNonNumericParts() {
        assertNull(VersionUtils.normaliseVersionString("1.2)"));
    }

    @Test
    void parsesVersionsToComparableNumbers() {
        // Each part takes four decimal digits: 1, 0002, 0003 and 0004 give 1000200030004.
        assertEquals(1000200030004L, VersionUtils.parseVersionToLong("1.2.3.4"));
        assertTrue(VersionUtils.parseVersionToLong("0.0.1.25") < VersionUtils.parseVersionToLong("0.1"));
        // The letters in "3rc1" are dropped and its digits joined, so it counts as 31: 10·10^12 +
        // 31·10^8 = 10003100000000.
        assertEquals(10003100000000L, VersionUtils.parseVersionToLong("10.3rc1"));
        assertEquals(0L, VersionUtils.parseVersionToLong(""));
        // 12345 needs five digits, more than a part's four, so the result is null.
        assertNull(VersionUtils.parseVersionToLong("12345.1"));
        // A leading letter gives null here, unlike the letters inside "3rc1" above.
        assertNull(VersionUtils.parseVersionToLong("v1.2"));
        assertEquals(1000200000000L, VersionUtils.parseVersionToLongSafe("1.2"));
        // The Safe variant throws on null instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> VersionUtils.parseVersionToLongSafe(null));
    }

    @Test
    void getMajorVersionCutsOrPads() {
        assertEquals("10.2", VersionUtils.getMajorVersion("10.2.1.7", 2));
        // Missing parts are padded with zeros up to the requested count.
        assertEquals("10.0.0", VersionUtils.getMajorVersion("10", 3));
    }

    @Test
    void rangeWithBothLimits() {
        // Spaces around the limits and the comma are trimmed, as toString shows.
        final VersionUtils.Range range = VersionUtils.parseRange(" >=1.2 , <2.0 ", 2);
        assertEquals(">=1.2,<2.0", range.toString());
        // getMinimum returns the inclusive lower limit. With only a strict ">" limit it returns
        // null, as in the next test.
        assertEquals("1.2", range.getMinimum());
        assertFalse(range.isSingleValue());
        assertFalse(range.includes("1.1.9"));
        assertTrue(range.includes("1.2"));
        assertTrue(range.includes("1.9.9"));
        assertFalse(range.includes("2.0"));
        assertFalse(range.includes("2.5"));
        // A string that is not a version is never included.
        assertFalse(range.includes("next"));
    }

    @Test
    void rangeWithOneLimit() {
        final VersionUtils.Range lower = VersionUtils.parseRange(">1.0", 2);
        assertEquals(">1.0", lower.toString());
        assertNull(lower.getMinimum());
        assertFalse(lower.includes("1.0"));
        assertTrue(lower.includes("99.0"));

        final VersionUtils.Range upper = VersionUtils.parseRange("<=3", 2);
        assertEquals("<=3", upper.toString());
        assertTrue(upper.includes("3.0"));
        assertFalse(upper.includes("3.1"));
    }

    @Test
    void exactVersionIsCutToThePrecision() {
        final VersionUtils.Range exact = VersionUtils.parseRange("=1.2", 2);
        assertTrue(exact.isSingleValue());
        assertEquals("=1.2", exact.toString());
        // A bare version means the same as "=".
        assertEquals("=1.2", VersionUtils.parseRange("1.2", 2).toString());
        // The tested version is cut to the precision of 2, so 1.2.9 counts as 1.2 and matches.
        assertTrue(exact.includes("1.2.9"));
        assertFalse(exact.includes("1.3"));
    }

    @Test
    void brokenRangesGiveNull() {
        assertNull(VersionUtils.parseRange(null, 2));
        // Limits given with the upper one first yield null.
        assertNull(VersionUtils.parseRange("<2,>1", 2));
        assertNull(VersionUtils.parseRange(">=1.2,latest", 2));
        // An exact version with more parts than the precision of 2 is rejected when parsed, even
        // though versions passed to includes are cut instead.
        assertNull(VersionUtils.parseRange("1.2.3", 2));
    }
}
