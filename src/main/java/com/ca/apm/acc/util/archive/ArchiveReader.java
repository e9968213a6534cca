/*
 * Base for sequential archive readers. A subclass moves through entries in nextEntry and records
 * the current one with setAE, and the shared accessors then report that entry's name, size, type
 * and metadata. getStream serves only the current entry's data. nextEntry or selectEntry must
 * succeed before any accessor is called, or ArchiveException is thrown. The static build methods
 * choose the format from a type string or a file name.
 */
package com.ca.apm.acc.util.archive;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.ArchiveEntry;

public abstract class ArchiveReader implements Closeable {
  public static long SIZE_UNKNOWN = -1;

  private ArchiveEntry archiveEntry = null;

  public static ArchiveReader build(InputStream is, String type) throws IOException, ArchiveException {
    return ArchiveType.build(type).newReader(is);
  }

  public static ArchiveReader build(File inFile) throws IOException, ArchiveException {
    return ArchiveType.build(inFile).newReader(inFile);
  }

  public abstract ArchiveType getArchiveType();

  public abstract boolean nextEntry() throws IOException;

  /**
   * Scans forward only, so an entry already passed cannot be found again. On a false result the
   * archive is exhausted and no entry is selected.
   */
  public boolean selectEntry(String file) throws IOException, ArchiveException {
    do {
      if (!nextEntry()) {
        return false;
      }
    } while (!getArchiveEntry().getName().equals(file));
    return true;
  }

  @Override
  public void close() {
  }

  /**
   * Reads what is left of the current entry in 2048-byte chunks and decodes it as UTF-8; a null
   * stream gives an empty string.
   */
  public String asString() throws IOException, ArchiveException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final InputStream is = getStream();
    if (is != null) {
      final byte[] buffer = new byte[2048];
      int size;
      while ((size = is.read(buffer, 0, buffer.length)) != -1) {
        out.write(buffer, 0, size);
      }
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  public ArchiveMeta getMeta() throws ArchiveException {
    final ArchiveEntry ae = getArchiveEntry();
    ArchiveMeta m = new ArchiveMeta();
    m.setName(ae.getName());
    m.setSize(ae.getSize());
    m.setIsDirectory(ae.isDirectory());
    m.setLastModifiedDate(ae.getLastModifiedDate());
    return m;
  }

  public String getName() throws ArchiveException {
    return getArchiveEntry().getName();
  }

  public long getSize() throws ArchiveException {
    return getArchiveEntry().getSize();
  }

  public boolean isDirectory() throws ArchiveException {
    return getArchiveEntry().isDirectory();
  }

  public abstract InputStream getStream() throws IOException, ArchiveException;

  protected ArchiveEntry getArchiveEntry() throws ArchiveException {
    if (archiveEntry == null) throw new ArchiveException("No archive file selected");
    return archiveEntry;
  }

  /**
   * Returns whether an entry was set; the null that arrives at end of archive clears the
   * selection.
   */
  protected boolean setAE(ArchiveEntry archiveEntry) {
    this.archiveEntry = archiveEntry;
    if (archiveEntry != null) return true;
    return false;
  }
}
