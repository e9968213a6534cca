/*
 * Checks that Safe.safeClose swallows a failing close, with or without a message, and does nothing
 * for null, and that Safe.isEmpty treats null and "" as empty but a blank string as not empty.
 */
package com.ca.apm.acc.configserver.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SafeTest {

    @Test
    void closesQuietly() {
        final AtomicInteger closed = new AtomicInteger();
        final Closeable failing = () -> {
            closed.incrementAndGet();
            throw new IOException("close failed");
        };
        Safe.safeClose(failing);
        Safe.safeClose("closing the test stream", failing);
        Safe.safeClose(null);
        // The count is 2 because both failing closeables had close called and the null call
        // reached nothing.
        assertEquals(2, closed.get());
    }

    @Test
    void isEmpty() {
        assertTrue(Safe.isEmpty(null));
        assertTrue(Safe.isEmpty(""));
        assertFalse(Safe.isEmpty(" "));
    }
}
