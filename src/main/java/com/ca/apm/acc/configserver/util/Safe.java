/*
 * Null-tolerant close helpers that log any IOException at debug level instead of propagating it,
 * plus a null-or-empty string check.
 */
package com.ca.apm.acc.configserver.util;

import java.io.Closeable;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Safe {

    protected static Logger log = LoggerFactory.getLogger(Safe.class);

    public static void safeClose(final Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                log.debug("Failed to close", e);
            }
        }
    }

    /**
     * Same as the one-argument form, but the caller's message is logged in place of the fixed
     * text.
     */
    public static void safeClose(final String msg, final Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                log.debug(msg, e);
            }
        }
    }

    /**
     *
     * @param s string
     * @return true if s is null or empty, false otherwise.
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.isEmpty();
    }
}
