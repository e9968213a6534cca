/*
 * Contract for writers that let a callback write an entry's content straight to an output stream
 * instead of supplying the bytes up front.
 */
package com.ca.apm.acc.util.archive;

import java.io.IOException;
import java.io.OutputStream;

public interface ArchiveWriterStreaming {

  public interface OutputStreamCallback {
    void call(OutputStream os) throws IOException;
  }

  public void addEntry(String path, final ArchiveMeta md, OutputStreamCallback callback) throws IOException;

}
