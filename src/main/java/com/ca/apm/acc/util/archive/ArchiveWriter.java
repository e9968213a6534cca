/*
 * Base for archive writers. The public addEntry and addDirectory methods turn files, streams,
 * strings or entries from an ArchiveReader into calls to newEntry or newDirectory, then write,
 * then closeEntry, which subclasses implement for their format. Every entry is finished with
 * closeEntry before the next one starts. Directory paths are kept in a set so each directory is
 * written once, but file entries are not checked for duplicates.
 */
package com.ca.apm.acc.util.archive;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

public abstract class ArchiveWriter implements Closeable {
  /**
   * Canonical directory paths already written; only addDirectory reads or fills it.
   */
  Set<String> done = new HashSet<>();

  public static ArchiveWriter build(OutputStream os, String type) throws IOException, ArchiveException {
    return ArchiveType.build(type).newWriter(os);
  }

  public static ArchiveWriter build(File outFile) throws IOException, ArchiveException {
    // The file is created or truncated and wrapped in a buffer before the format writer receives
    // it.
    return ArchiveType.build(outFile).newWriter(IOUtils.buffer(Files.newOutputStream(outFile.toPath())));
  }

  abstract void setOutputStream(OutputStream os);

  abstract ArchiveEntry newEntry(String path, long size, ArchiveMeta md) throws IOException;

  abstract ArchiveEntry newDirectory(String path, ArchiveMeta md) throws IOException;

  abstract void closeEntry() throws IOException;

  abstract void write(byte[] wBuf, int numToWrite) throws IOException;

  protected void write(byte[] wBuf) throws IOException {
    write(wBuf, wBuf.length);
  }

  public void addEntry(final String path, final long sizeTotal, final InputStream is, ArchiveMeta md) throws IOException {
    // Create the entry
    ArchiveEntry ae = newEntry(path, sizeTotal, md);
    // Directories and symlinks carry no content, so is may be null for them, as the symlink branch
    // below relies on.
    if (!ae.isDirectory() && (md == null || md.getSymLink() == null)) {
      // Write the contents into the stream
      final byte[] buffer = new byte[2048];
      int size;
      long written = 0;
      // Copies in 2048-byte chunks until end of stream, counting the bytes written.
      while ((size = is.read(buffer, 0, buffer.length)) != -1) {
        write(buffer, size);
        written += size;
      }
      // The written length must match the declared length when it is known.
      if ((sizeTotal != ArchiveReader.SIZE_UNKNOWN) && (written != sizeTotal)) {
        // The actual count comes first, e.g. "...,10 found 12 expected". The check runs after
        // every byte is written, and the entry is left open when it throws.
        throw new IOException("Lengths differ from what was specified," + written + " found " + sizeTotal + " expected");
      }
    }
    closeEntry();
  }

  public void addEntry(final String path, final long sizeTotal, final InputStream is) throws IOException {
    addEntry(path, sizeTotal, is, null);
  }

  public void addEntry(final String path, final File fileData, ArchiveMeta md) throws IOException {
    if (Files.isSymbolicLink(fileData.toPath())) {
      // The link target is stored as read, possibly relative. The given md is dropped and a fresh
      // meta holding only the target is used.
      final String symLinkValue = Files.readSymbolicLink(fileData.toPath()).toString();
      ArchiveMeta am = new ArchiveMeta();
      am.setSymLink(symLinkValue);
      // Size 0 and a null stream are fine here because the symlink meta makes addEntry skip
      // copying content.
      addEntry(path, 0, null, am);

    } else if(fileData.isDirectory()) {
      addDirectory(path, md);
    } else {
      try (final FileInputStream is = new FileInputStream(fileData)) {
        // Size is the file length at this moment, so a file that grows or shrinks during the copy
        // fails the length check.
        addEntry(path, fileData.length(), is, md);
      }
    }
  }

  public void addEntry(final String path, final File fileData) throws IOException {
    addEntry(path, fileData, null);
  }

  /**
   * @deprecated  replaced by {@link #addEntry(String, String, Charset, ArchiveMeta)}
   */
  @Deprecated
  public void addEntry(final String path, final String stringData, ArchiveMeta md) throws IOException {
    addEntry(path, stringData, StandardCharsets.UTF_8, md);
  }

  public void addEntry(@NotNull final String path, @NotNull final String stringData,
                       @NotNull final Charset encoding, final ArchiveMeta md) throws IOException {
    // An empty string adds no entry at all, so no zero-length file appears in the archive.
    if (!stringData.isEmpty()) {
      final byte[] dataBytes = stringData.getBytes(encoding);
      // Size is the encoded byte count, which can differ from the character count; "é" is 2 bytes
      // in UTF-8.
      newEntry(path, dataBytes.length, md);
      write(dataBytes);
      closeEntry();
    }
  }

  /**
   * @deprecated  replaced by {@link #addEntry(String, String, Charset)}
   */
  @Deprecated
  public void addEntry(final String path, final String stringData) throws IOException {
    addEntry(path, stringData, StandardCharsets.UTF_8, null);
  }

  public void addEntry(@NotNull final String path, @NotNull final String stringData,
                       @NotNull final Charset encoding) throws IOException {
    addEntry(path, stringData, encoding, null);
  }

  public void addEntry(final String path, final ArchiveReader ar, final ArchiveMeta md) throws IOException, ArchiveException {
    // Uses the reader's current entry and throws ArchiveException if none is selected.
    if (ar.getArchiveEntry().isDirectory()) {
      addDirectory(path, md);
    } else {
      // Passes on the reader's stream for the current entry. If the entry size is SIZE_UNKNOWN,
      // the length check is skipped.
      addEntry(path, ar.getArchiveEntry().getSize(), ar.getStream(), md);
    }

  }

  public void addEntry(final String path, final ArchiveReader ar) throws IOException, ArchiveException {
    // Carries over the source entry's metadata, including the owner, mode and symlink target when
    // the source is a tar reader.
    addEntry(path, ar, ar.getMeta());
  }

  protected String canonicalDir(String path) {
    // Adds a trailing slash so "a" and "a/" count as the same directory.
    return path.endsWith("/") ? path : path + "/";
  }

  public void addDirectory(final String path, ArchiveMeta md) throws IOException {
    final String can = canonicalDir(path);
    // A repeated request for the same directory is ignored.
    if (done.contains(can)) return;
    done.add(can);
    newDirectory(can, md);
    closeEntry();
  }

  public void addDirectory(final String path) throws IOException {
    addDirectory(path, null);
  }

  @Override
  public void close() throws IOException {

  }

  public static void maybeSetLongFileMode(final ArchiveWriter aw, final int longFileMode) {
    // Only tar writers take a long file name mode; writers of any other type are left unchanged.
    if (aw instanceof ArchiveWriterTar) {
      ArchiveWriterTar tarWriter = (ArchiveWriterTar) aw;
      tarWriter.setLongFileMode(longFileMode);
    }
  }
}
