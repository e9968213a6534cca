/*
 * Reads zip archives one entry at a time from a stream, in stream order. The zip stream itself
 * serves the current entry's data.
 */
package com.ca.apm.acc.util.archive;

import com.ca.apm.acc.configserver.util.Safe;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class ArchiveReaderZip extends ArchiveReader {
  ZipArchiveInputStream archive = null;

  /**
   * Leaves archive null, for subclasses that get their entries another way.
   */
  ArchiveReaderZip() {

  }

  ArchiveReaderZip(InputStream is) {
    this.archive = new ZipArchiveInputStream(is);
  }

  @Override
  public ArchiveType getArchiveType() {
    return ArchiveType.ZIP;
  }

  @Override
  public boolean nextEntry() throws IOException {
    return setAE(archive.getNextEntry());
  }

  @Override
  public InputStream getStream() throws IOException, ArchiveException {
    // The same stream is returned for every entry, so closing it would end reading of the entries
    // after it.
    return archive;
  }

  @Override
  public void close() {
    super.close();
    Safe.safeClose(archive);
  }
}
