/*
 * Reads gzip-compressed tar archives by placing a GZIP decoder between the source and the
 * inherited tar reading. When the constructor opens the file itself, it keeps the file stream in
 * fis so that close releases it.
 */
package com.ca.apm.acc.util.archive;

import com.ca.apm.acc.configserver.util.Safe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class ArchiveReaderTarGz extends ArchiveReaderTar {
  GZIPInputStream zis = null;

  ArchiveReaderTarGz(InputStream is) throws IOException {
    open(is);
  }

  ArchiveReaderTarGz(File file) throws IOException {
    fis = new FileInputStream(file);
    open(fis);
  }

  @Override
  public ArchiveType getArchiveType() {
    return ArchiveType.TAR_GZ;
  }

  /**
   * GZIPInputStream reads the header here, so bad input fails at once. The reader is then closed,
   * releasing any file it opened, before the error is rethrown.
   */
  protected void open(InputStream is) throws IOException {
    try {
      zis = new GZIPInputStream(is);
      this.archive = new TarArchiveInputStream(zis);
    } catch (IOException e) {
      close();
      throw e;
    }

  }

  @Override
  public void close() {
    // The tar and file streams are closed first, then the decoder.
    super.close();
    Safe.safeClose(zis);
  }
}
