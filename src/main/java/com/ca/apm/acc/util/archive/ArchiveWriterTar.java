/*
 * Writes tar archives through Commons Compress's TarArchiveOutputStream and turns ArchiveMeta into
 * tar owner, group, mode and symlink fields. A stream of unknown size is first spooled to a
 * temporary file, because a tar header must hold the entry size before the data. The long file
 * name mode comes from a static default applied when the stream is created, and setLongFileMode
 * can change it for one writer.
 */
package com.ca.apm.acc.util.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarConstants;
import org.apache.commons.io.IOUtils;

public class ArchiveWriterTar extends ArchiveWriter {
  TarArchiveOutputStream archive;
  /**
   * Shared by all writers created afterwards. The starting value makes the stream throw on names
   * too long for a plain tar header.
   */
  private static int longFileModeDefault = TarArchiveOutputStream.LONGFILE_ERROR;

  ArchiveWriterTar(OutputStream os) {
    setOutputStream(os);
  }

  @Override
  void setOutputStream(OutputStream os) {
    this.archive = new TarArchiveOutputStream(os);
    // Applied at creation, so changing the default affects only writers made later.
    this.archive.setLongFileMode(longFileModeDefault);
  }

  public void setLongFileMode(final int longFileMode) {
    this.archive.setLongFileMode(longFileMode);
  }


  public static void setLongFileModeDefault(final int longFileMode) {
    longFileModeDefault = longFileMode;
  }

  @Override
  public void close() throws IOException {
    super.close();
    // Closing the tar stream finishes the archive and closes the underlying output stream.
    archive.close();
  }

  TarArchiveEntry addMeta(TarArchiveEntry ae, ArchiveMeta md) {
    if (md != null) {
      if (md.getUserName() != null) ae.setUserName(md.getUserName());
      if (md.getGroupName() != null) ae.setGroupName(md.getGroupName());
      if (md.getMode() != null) ae.setMode(md.getMode());

      if (ae.isSymbolicLink() && md.getSymLink() != null) {

        // Backslashes become forward slashes, so a Windows target "..\lib\a.jar" is stored as
        // "../lib/a.jar".
        ae.setLinkName(md.getSymLink().replace("\\", "/"));

      }
    }
    return ae;
  }

  @Override
  ArchiveEntry newEntry(String path, long size, ArchiveMeta md) throws IOException {
    // A symlink uses the constructor that takes the link flag.
    final TarArchiveEntry ae;
    if (md != null && md.getSymLink() != null) {
      ae = new TarArchiveEntry(path, TarConstants.LF_SYMLINK);

    } else {
      ae = new TarArchiveEntry(path);
    }
    // With SIZE_UNKNOWN the entry keeps its default size. addEntry in this class prevents that
    // case by spooling such streams first.
    if (size != ArchiveReader.SIZE_UNKNOWN) ae.setSize(size);

    addMeta(ae, md);
    archive.putArchiveEntry(ae);
    return ae;
  }

  @Override
  ArchiveEntry newDirectory(String path, ArchiveMeta md) throws IOException {
    // addDirectory already passes a path ending in a slash; canonicalDir here still makes the
    // entry a directory when it is called with a bare path.
    final TarArchiveEntry ae = new TarArchiveEntry(canonicalDir(path));
    addMeta(ae, md);
    archive.putArchiveEntry(ae);
    return ae;
  }

  @Override
  void closeEntry() throws IOException {
    archive.closeArchiveEntry();
  }

  @Override
  void write(byte[] wBuf, int numToWrite) throws IOException {
    archive.write(wBuf, 0, numToWrite);
  }

  /**
   * A stream of unknown size is first copied to a temporary file so the entry length is known.
   *
   * @see ArchiveWriter#addEntry(String, long, InputStream)
   */
  @Override
  public void addEntry(final String path, final long sizeTotal, final InputStream is, ArchiveMeta md) throws IOException {
    if (sizeTotal != ArchiveReader.SIZE_UNKNOWN) {
      super.addEntry(path, sizeTotal, is, md);
    } else {
      File temp = null;
      try {
        // Spooling gives the stream a known length, because the temp file's length becomes the
        // entry size.
        temp = File.createTempFile("lengthFreeFile", ".tmp");
        try (final BufferedOutputStream b = new BufferedOutputStream(Files.newOutputStream(temp.toPath()))) {
          IOUtils.copy(is, b, 65536);
        }
        // The temp file is a regular file, so the content path with its length check runs, with
        // the caller's md kept.
        addEntry(path, temp, md);
      } finally {
        // The temp file is deleted whether the copy or the entry write succeeded or failed.
        if (temp != null) temp.delete();
      }
    }
  }

}
