/*
 * Maps each supported archive format to its extension, MIME content type and its reader and writer
 * factories. Each constant carries an anonymous Meta that builds the matching reader or writer
 * class, and the instance methods delegate to it. The static build methods resolve a type from an
 * extension string, ignoring case, or from a file name.
 */
package com.ca.apm.acc.util.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Enumeration of archive types
 */
public enum ArchiveType {
  TAR("application/x-tar", new Meta() {
    @Override
    @NotNull
    public ArchiveWriter newWriter(@NotNull final OutputStream os) {
      return new ArchiveWriterTar(os);
    }

    @Override
    @NotNull
    public ArchiveReader newReader(@NotNull final InputStream is) throws IOException {
      return new ArchiveReaderTar(is);
    }

    @Override
    @NotNull
    public ArchiveReader newReader(@NotNull final File file) throws IOException {
      return new ArchiveReaderTar(file);
    }
  }),
  ZIP("application/zip", new Meta() {
    @Override
    @NotNull
    public ArchiveWriter newWriter(@NotNull final OutputStream os) {
      return new ArchiveWriterZip(os);
    }

    @Override
    @NotNull
    public ArchiveReader newReader(@NotNull final InputStream is) {
      return new ArchiveReaderZip(is);
    }

    @Override
    @NotNull
    public ArchiveReader newReader(@NotNull final File file) throws IOException {
      return new ArchiveReaderZipFile(file);
    }
  }),
  TAR_GZ("application/x-gzip", new Meta() {
    @Override
    @NotNull
    public ArchiveWriter newWriter(@NotNull final OutputStream os) throws IOException {
      return new ArchiveWriterTarGz(os);
    }

    @Override
    @NotNull
    public ArchiveReader newReader(@NotNull final InputStream is) throws IOException {
      return new ArchiveReaderTarGz(is);
    }

    @Override
    @NotNull
    public ArchiveReader newReader(@NotNull final File file) throws IOException {
      return new ArchiveReaderTarGz(file);
    }
  });

  private final String extension;
  private final String contentType;
  private final Meta meta;

  ArchiveType(final String contentType, final Meta meta) {
    // The extension comes from the constant name: TAR_GZ becomes "tar.gz" and ZIP becomes "zip".
    this.extension = name().toLowerCase(Locale.US).replace("_", ".");
    this.contentType = contentType;
    this.meta = meta;
  }

  public static ArchiveType build(final String type) throws ArchiveException {
    for (final ArchiveType at : ArchiveType.values()) {
      // Case is ignored, so "TAR.GZ" matches TAR_GZ. A null type throws NullPointerException.
      if (type.equalsIgnoreCase(at.extension)) {
        return at;
      }
    }
    throw new ArchiveException("Invalid archive type: " + type);
  }

  public static ArchiveType build(final File name) throws ArchiveException {
    // Special case for tar.gz as org.apache.commons.io.FilenameUtils.getExtension("foo.tar.gz") returns "gz"
    if (name.getName().endsWith(TAR_GZ.getExtension())) {
      return build(TAR_GZ.getExtension());
    }

    return build(FilenameUtils.getExtension(name.getName()));
  }

  @NotNull
  public ArchiveWriter newWriter(final OutputStream os) throws IOException {
    return meta.newWriter(os);
  }

  @NotNull
  public ArchiveReader newReader(final InputStream is) throws IOException {
    return meta.newReader(is);
  }

  @NotNull
  public ArchiveReader newReader(final File file) throws IOException {
    return meta.newReader(file);
  }

  public String getExtension() {
    return extension;
  }

  public String contentType() {
    return contentType;
  }

  /**
   * Factory held by each constant, so every enum value builds its own reader and writer classes.
   */
  private interface Meta {
    @NotNull
    ArchiveWriter newWriter(@NotNull final OutputStream os) throws IOException;

    @NotNull
    ArchiveReader newReader(@NotNull final InputStream is) throws IOException;

    @NotNull
    ArchiveReader newReader(@NotNull final File file) throws IOException;
  }
}
