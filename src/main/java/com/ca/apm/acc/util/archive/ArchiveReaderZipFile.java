package com.ca.apm.acc.util.archive;

import com.ca.apm.acc.configserver.util.Safe;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Random-access reader over a file, which uses the central directory instead of streaming the
 * input.
 */
public class ArchiveReaderZipFile extends ArchiveReaderZip {
  ZipFile zipFile = null;
  Enumeration<ZipArchiveEntry> entries;
  /**
   * The stream last opened by getStream; closed by the next getStream call or by close.
   */
  InputStream entryStream = null;

  ArchiveReaderZipFile(File zipFile) throws IOException {
    this.zipFile = ZipFile.builder().setFile(zipFile).get();

    entries = this.zipFile.getEntries();
  }

  @Override
  public boolean nextEntry() throws IOException {
    // Iterates the entries gathered at open time; a null ends the iteration.
    return setAE(entries.hasMoreElements() ? entries.nextElement() : null);
  }

  @Override
  public InputStream getStream() throws IOException, ArchiveException {
    // Opens a new stream per call; it stays valid until the next call or close.
    Safe.safeClose(entryStream);
    entryStream = zipFile.getInputStream((ZipArchiveEntry) getArchiveEntry());
    return entryStream;
  }

  @Override
  public void close() {
    super.close();
    // archive is always null here; the safeClose call is carried over from the parent class.
    Safe.safeClose(archive);
    Safe.safeClose(entryStream);
    Safe.safeClose(zipFile);
  }
}
