/*
 * Tests the archive utilities. ArchiveType maps a type name or a file extension to tar, tar.gz or
 * zip and creates the matching ArchiveWriter or ArchiveReader. Writers add directories, strings,
 * files, streams, callbacks and entries copied from a reader, optionally with ArchiveMeta. Readers
 * move forward only, through nextEntry or selectEntry, and expose the name, size, meta and content
 * of the current entry. The list helper turns whatever a reader has left into a single string to
 * compare.
 */
package com.ca.apm.acc.util.archive;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.input.NullInputStream;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ArchiveTest {

  @TempDir
  File dir;

  /**
   * Lists the entries left in a reader as "name(size)=content;" a file and "name;" a directory.
   */
  private static String list(final ArchiveReader reader) throws Exception {
    final StringBuilder sb = new StringBuilder();
    // The loop starts from the reader's current position, so entries already passed are not
    // listed.
    while (reader.nextEntry()) {
      sb.append(reader.getName());
      if (!reader.isDirectory()) {
        sb.append('(').append(reader.getSize()).append(")=").append(reader.asString());
      }
      sb.append(';');
    }
    return sb.toString();
  }

  @Test
  void choosesTheTypeByNameOrFileName() throws Exception {
    // Type names are matched case-insensitively.
    assertEquals(ArchiveType.TAR_GZ, ArchiveType.build("TAR.GZ"));
    // For a File, the type comes from its extension, and the double extension .tar.gz is
    // recognised.
    assertEquals(ArchiveType.TAR_GZ, ArchiveType.build(new File("bundle.tar.gz")));
    assertEquals(ArchiveType.ZIP, ArchiveType.build(new File("dir/a.zip")));
    assertEquals("tar.gz", ArchiveType.TAR_GZ.getExtension());
    assertEquals("application/x-tar", ArchiveType.TAR.contentType());
    assertInstanceOf(ArchiveWriterZip.class, ArchiveType.ZIP.newWriter(new ByteArrayOutputStream()));
    // A zip reader can be built over an empty stream without an error.
    assertInstanceOf(ArchiveReaderZip.class, ArchiveType.ZIP.newReader(new ByteArrayInputStream(new byte[0])));
  }

  @Test
  void unknownTypeThrows() {
    assertEquals("Invalid archive type: rar",
        assertThrows(ArchiveException.class, () -> ArchiveType.build("rar")).getMessage());
    // A file name with no extension has no type, so build throws.
    assertThrows(ArchiveException.class, () -> ArchiveType.build(new File("no-extension")));
  }

  @ParameterizedTest
  @ValueSource(strings = {"tar", "tar.gz", "zip"})
  void writesAndReadsBack(final String type) throws Exception {
    final File content = new File(dir, "content.txt");
    Files.write(content.toPath(), "from a file".getBytes(UTF_8));
    final File archive = new File(dir, "out." + type);
    try (ArchiveWriter writer = ArchiveWriter.build(archive)) {
      writer.addDirectory("conf");
      // The expected listing has a single "conf/". Both calls end up as one directory entry whose
      // name has a trailing slash.
      writer.addDirectory("conf/");
      writer.addEntry("conf/a.txt", "h\u00e9llo", UTF_8);
      // The expected listing has no empty.txt, so an empty string yields no entry.
      writer.addEntry("empty.txt", "", UTF_8);
      writer.addEntry("conf/b.txt", content);
      writer.addEntry("c.bin", 3, new ByteArrayInputStream("abc".getBytes(UTF_8)));
    }
    // The size of "héllo" is 6 because é takes two bytes in UTF-8, and "from a file" is 11 bytes.
    final String expected = "conf/;conf/a.txt(6)=h\u00e9llo;conf/b.txt(11)=from a file;c.bin(3)=abc;";
    try (ArchiveReader reader = ArchiveReader.build(archive)) {
      assertEquals(type, reader.getArchiveType().getExtension());
      assertEquals(expected, list(reader));
    }
    // The streaming zip reader learns no sizes from the local headers this writer leaves.
    try (ArchiveReader reader = ArchiveReader.build(new FileInputStream(archive), type)) {
      // The regular expression turns every "(digits)" into "(-1)" and leaves the names and
      // contents as they were.
      assertEquals("zip".equals(type) ? expected.replaceAll("\\(\\d+\\)", "(-1)") : expected, list(reader));
    }
  }

  @Test
  void tarTakesAStreamOfUnknownSize() throws Exception {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ArchiveWriter writer = ArchiveWriter.build(out, "tar")) {
      // The tar writer accepts SIZE_UNKNOWN here, and the reader then reports the real length of 7
      // bytes.
      writer.addEntry("u.txt", ArchiveReader.SIZE_UNKNOWN, new ByteArrayInputStream("unknown".getBytes(UTF_8)));
    }
    try (ArchiveReader reader = ArchiveReader.build(new ByteArrayInputStream(out.toByteArray()), "tar")) {
      assertEquals("u.txt(7)=unknown;", list(reader));
    }
  }

  @Test
  void declaredSizeMustMatchTheStream() throws Exception {
    final ArchiveWriter writer = ArchiveWriter.build(new ByteArrayOutputStream(), "zip");
    // The stream holds 4 bytes but the declared size is 10, so the writer throws. The message
    // gives the found count first and the expected count second.
    final IOException e = assertThrows(IOException.class,
        () -> writer.addEntry("s.txt", 10, new ByteArrayInputStream(new byte[4])));
    assertEquals("Lengths differ from what was specified,4 found 10 expected", e.getMessage());
  }

  @Test
  void writesAnEntryOfMoreThanTwoGiB() throws Exception {
    // The size is 2^31 + 1 = 2147483649 bytes, one past the int range, so it must be carried as a
    // long. NullInputStream supplies that many bytes without holding them in memory, and
    // NullOutputStream discards the output.
    final long size = (1L << 31) + 1;
    final ArchiveWriter writer = ArchiveWriter.build(NullOutputStream.INSTANCE, "tar");
    writer.addEntry("big.bin", size, new NullInputStream(size));
    writer.close();
  }

  @Test
  void zipEntryFromACallback() throws Exception {
    final File archive = new File(dir, "callback.zip");
    try (ArchiveWriter writer = ArchiveWriter.build(archive)) {
      ((ArchiveWriterStreaming) writer).addEntry("cb.txt", null, os -> {
        os.write('x');
        os.write("yz".getBytes(UTF_8));
      });
    }
    try (ArchiveReader reader = ArchiveReader.build(archive)) {
      assertEquals("cb.txt(3)=xyz;", list(reader));
    }
  }

  @Test
  void tarKeepsOwnerModeAndLinks() throws Exception {
    final File link = new File(dir, "link");
    // The link points at a relative target that does not exist. The tar entry records the target
    // name, not file content.
    Files.createSymbolicLink(link.toPath(), Paths.get("target.txt"));
    final File archive = new File(dir, "meta.tar.gz");
    try (ArchiveWriter writer = ArchiveWriter.build(archive)) {
      writer.addEntry("a.txt", "alpha", UTF_8, new ArchiveMeta().setUserName("acc").setGroupName("apm").setMode(0100640));
      writer.addEntry("link", link);
    }
    try (ArchiveReader reader = ArchiveReader.build(archive)) {
      assertTrue(reader.nextEntry());
      final ArchiveMeta meta = reader.getMeta();
      // Joining owner, group and octal mode into one string lets a single assertion check all
      // three.
      assertEquals("acc/apm/100640", meta.getUserName() + "/" + meta.getGroupName() + "/" + Integer.toOctalString(meta.getMode()));
      assertTrue(reader.nextEntry());
      assertEquals("target.txt", reader.getMeta().getSymLink());
    }
  }

  @Test
  void longNamesNeedTheLongFileMode() throws Exception {
    // 101 characters is one more than the 100-byte name field of a tar header, so the default mode
    // rejects the name.
    final String name = StringUtils.repeat("n", 101);
    assertThrows(IllegalArgumentException.class,
        () -> ArchiveWriter.build(new ByteArrayOutputStream(), "tar").addEntry(name, "x", UTF_8));

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ArchiveWriter writer = ArchiveWriter.build(out, "tar")) {
      // The long-file mode is set on this writer only.
      ArchiveWriter.maybeSetLongFileMode(writer, TarArchiveOutputStream.LONGFILE_POSIX);
      writer.addEntry(name, "x", UTF_8);
    }
    try (ArchiveReader reader = ArchiveReader.build(new ByteArrayInputStream(out.toByteArray()), "tar")) {
      assertEquals(name + "(1)=x;", list(reader));
    }

    // This changes the default for every later tar writer. The finally block puts back
    // LONGFILE_ERROR, the behaviour the first assertion above relied on, so other tests are not
    // affected.
    ArchiveWriterTar.setLongFileModeDefault(TarArchiveOutputStream.LONGFILE_GNU);
    try (ArchiveWriter writer = ArchiveWriter.build(new ByteArrayOutputStream(), "tar")) {
      writer.addEntry(name, "x", UTF_8);
    } finally {
      ArchiveWriterTar.setLongFileModeDefault(TarArchiveOutputStream.LONGFILE_ERROR);
    }
  }

  @Test
  void readerNeedsASelectedEntry() throws Exception {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ArchiveWriter writer = ArchiveWriter.build(out, "tar")) {
      writer.addEntry("a.txt", "alpha", UTF_8);
      writer.addEntry("b.txt", "beta", UTF_8);
    }
    try (ArchiveReader reader = ArchiveReader.build(new ByteArrayInputStream(out.toByteArray()), "tar")) {
      // Before any nextEntry or selectEntry call, the entry accessors throw.
      assertEquals("No archive file selected", assertThrows(ArchiveException.class, reader::getName).getMessage());
      assertTrue(reader.selectEntry("b.txt"));
      assertEquals("beta", reader.asString());
      // a.txt lies behind the current position and the reader does not rewind, so selecting it
      // fails. It also leaves no entry selected, which is why getSize throws next.
      assertFalse(reader.selectEntry("a.txt"));
      assertThrows(ArchiveException.class, reader::getSize);
    }
  }

  @Test
  void copiesEntriesFromAnotherArchive() throws Exception {
    final File source = new File(dir, "source.tar");
    try (ArchiveWriter writer = ArchiveWriter.build(source)) {
      writer.addDirectory("d");
      writer.addEntry("d/a.txt", "alpha", UTF_8, new ArchiveMeta().setUserName("acc").setMode(0100600));
      writer.addEntry("b.txt", "beta", UTF_8);
    }
    final File copy = new File(dir, "copy.tar.gz");
    try (ArchiveReader reader = ArchiveReader.build(source); ArchiveWriter writer = ArchiveWriter.build(copy)) {
      while (reader.nextEntry()) {
        if (reader.getName().equals("b.txt")) {
          // Copying with a new name and new meta replaces the owner, as the second read of the
          // copy confirms.
          writer.addEntry("renamed.txt", reader, new ArchiveMeta().setUserName("other"));
        } else {
          // With no meta given, the source entry's meta is copied, which is why the owner acc and
          // mode 0100600 are checked after the copy.
          writer.addEntry(reader.getName(), reader);
        }
      }
    }
    try (ArchiveReader reader = ArchiveReader.build(copy)) {
      assertTrue(reader.selectEntry("d/a.txt"));
      assertEquals("acc", reader.getMeta().getUserName());
      assertEquals(0100600, reader.getMeta().getMode());
      // After selectEntry, nextEntry moves on to the entry that follows, here renamed.txt.
      assertTrue(reader.nextEntry());
      assertEquals("other", reader.getMeta().getUserName());
    }
    // A fresh reader is needed because the one above has already moved past the earlier entries.
    try (ArchiveReader reader = ArchiveReader.build(copy)) {
      assertEquals("d/;d/a.txt(5)=alpha;renamed.txt(4)=beta;", list(reader));
    }
  }
}
