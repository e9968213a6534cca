/*
 * Checked exception for archive failures, such as an unknown archive type or asking for entry data
 * before any entry is selected.
 */
package com.ca.apm.acc.util.archive;

public class ArchiveException extends Exception {
    private static final long serialVersionUID = 1L;

    public ArchiveException(final String msg) {
      super(msg);
   }

	public ArchiveException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ArchiveException(final Throwable cause) {
		super(cause);
	}
}
