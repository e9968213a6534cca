/*
 * Reads tar archives through Commons Compress, either from a caller's stream or from a file it
 * opens itself. nextEntry pulls entries in stream order. getStream returns the tar stream itself,
 * which yields only the current entry's bytes. getMeta adds the tar owner, group, mode and link
 * target to the common metadata.
 */
package com.ca.apm.acc.util.archive;

import com.ca.apm.acc.configserver.util.Safe;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class ArchiveReaderTar extends ArchiveReader {
  TarArchiveInputStream archive;
  FileInputStream fis = null;  // For ArchiveReaderTarGz()

  /**
   * Leaves archive unset, for subclasses that build the tar stream themselves.
   */
  protected ArchiveReaderTar() throws IOException {
  }

  ArchiveReaderTar(InputStream is) throws IOException {
    this.archive = new TarArchiveInputStream(is);
  }

  ArchiveReaderTar(File file) throws IOException {
    fis = new FileInputStream(file);
    this.archive = new TarArchiveInputStream(fis);
  }

  @Override
  public ArchiveType getArchiveType() {
    return ArchiveType.TAR;
  }

  @Override
  public ArchiveMeta getMeta() throws ArchiveException {
    final ArchiveMeta m = super.getMeta();
    final TarArchiveEntry tae = (TarArchiveEntry) getArchiveEntry();
    m.setUserName(tae.getUserName());
    m.setGroupName(tae.getGroupName());
    m.setMode(tae.getMode());
    // A link target is recorded only for symbolic links, which lets a tar writer recreate them as
    // links.
    if (tae.isSymbolicLink()) {
      m.setSymLink(tae.getLinkName());
    }
    return m;
  }

  @Override
  public boolean nextEntry() throws IOException {
    return setAE(archive.getNextEntry());
  }

  @Override
  public void close() {
    super.close();
    Safe.safeClose(fis);
    Safe.safeClose(archive);
  }

  @Override
  public InputStream getStream() {
    return archive;
  }
}
