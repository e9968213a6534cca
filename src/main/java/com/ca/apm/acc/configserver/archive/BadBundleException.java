package com.ca.apm.acc.configserver.archive;

/**
 * Thrown by BundleArchive on opening.
 * Only occurs on invalid file. Not thrown on each call.
 */
public class BadBundleException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Every constructor only forwards to Exception; the message and cause stay as passed.
     */
    public BadBundleException() {
    }

    public BadBundleException(String message) {
        super(message);
    }

    public BadBundleException(Throwable cause) {
        super(cause);
    }

    public BadBundleException(String message, Throwable cause) {
        super(message, cause);
    }
}
