package com.ca.apm.acc.utils;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class VersionUtilsTest {

    @Test
    void normaliseRejectsNonNumericParts() {
        assertNull(VersionUtils.normaliseVersionString("1.2)"));
    }
}
