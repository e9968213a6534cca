/*
 * Tests reading and rewriting config bundles. The bundle helper writes a small tar.gz into the
 * JUnit temp directory, and each test either walks it with BundleArchive or rewrites it with
 * BundleArchiveWriter.create. The contents helper then flattens the new bundle into one string for
 * a single assertEquals, and it deletes the file it read, so every test builds its own bundle
 * through bundle().
 */
package com.ca.apm.acc.configserver.archive;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.apm.acc.util.archive.ArchiveException;
import com.ca.apm.acc.util.archive.ArchiveMeta;
import com.ca.apm.acc.util.archive.ArchiveWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BundleArchiveTest {

    @TempDir
    File dir;

    /**
     * A bundle of a directory, an entry with owner and mode, and a plain entry.
     */
    private File bundle() throws Exception {
        final File file = new File(dir, "bundle.tar.gz");
        try (OutputStream os = new FileOutputStream(file);
             ArchiveWriter writer = PackageWriter.build(os, "tar.gz")) {
            writer.addDirectory("conf");
            // The mode is octal: the regular-file bit plus owner read and write. The rewrite tests
            // check that it survives as 100600.
            writer.addEntry("conf/a.xml", "<a/>", UTF_8, new ArchiveMeta().setUserName("acc").setMode(0100600));
            writer.addEntry("b.xml", "<b/>", UTF_8);
        }
        return file;
    }

    /**
     * Lists a bundle as "name:mode=content;" a file entry and "name;" a directory, then deletes it.
     */
    private static String contents(final File file) throws Exception {
        final StringBuilder sb = new StringBuilder();
        try (BundleArchive archive = new BundleArchive(file)) {
            while (archive.getNextEntry()) {
                sb.append(archive.getCurrentEntryName());
                if (!archive.isCurrentEntryDirectory()) {
                    // Printing in octal makes the mode read as, for example, 100600 rather than
                    // its decimal value.
                    sb.append(':').append(Integer.toOctalString(archive.getCurrentEntryMeta().getMode()))
                        .append('=').append(archive.currentEntryAsString());
                }
                sb.append(';');
            }
        }
        // The delete runs after try-with-resources has closed the archive, so the file is no
        // longer held open.
        Files.delete(file.toPath());
        return sb.toString();
    }

    @Test
    void removalWinsOverUpdate() throws Exception {
        // b.xml is both removed and given new content. The expected listing has no b.xml at all,
        // so the removal wins and the update is not appended either.
        final File created = new BundleArchiveWriter(bundle()).create(Set.of("b.xml"), UTF_8, "b.xml", "<new/>");
        assertEquals("conf/;conf/a.xml:100600=<a/>;", contents(created));
    }

    @Test
    void walksTheEntriesOfABundle() throws Exception {
        try (BundleArchive archive = new BundleArchive(bundle())) {
            assertTrue(archive.getNextEntry());
            assertTrue(archive.isCurrentEntryDirectory());
            assertTrue(archive.getNextEntry());
            assertEquals("conf/a.xml", archive.getCurrentEntryName());
            // The size is 4 because "<a/>" is four bytes in UTF-8.
            assertEquals(4, archive.getCurrentEntrySize());
            assertEquals("acc", archive.getCurrentEntryMeta().getUserName());
            assertEquals("<a/>", archive.currentEntryAsString());
            assertTrue(archive.getNextEntry());
            // The raw entry stream gives the same bytes as currentEntryAsString.
            assertEquals("<b/>", new String(archive.getCurrentEntryStream().readAllBytes(), UTF_8));
            assertFalse(archive.getNextEntry());
        }
    }

    @Test
    void fileOfNoKnownArchiveTypeIsABadBundle() {
        // The .rar file is never created. The expected cause is an ArchiveException, not a
        // missing-file error, so the type check on the name fails first.
        final BadBundleException e = assertThrows(BadBundleException.class,
            () -> new BundleArchive(new File(dir, "bundle.rar")));
        assertInstanceOf(ArchiveException.class, e.getCause());
    }

    @Test
    void createRemovesEntries() throws Exception {
        assertEquals("conf/;conf/a.xml:100600=<a/>;", contents(new BundleArchiveWriter(bundle()).create(Set.of("b.xml"))));
    }

    @Test
    void createReplacesKeepingMetaAndAppendsMissingNames() throws Exception {
        final Map<String, String> updates = new LinkedHashMap<>();
        updates.put("z.xml", "<z/>");
        updates.put("conf/a.xml", "<new/>");
        updates.put("c.xml", "<c/>");
        // Passing null as the removals set means nothing is removed. conf/a.xml is replaced in
        // place and keeps mode 100600. z.xml and c.xml are not in the bundle, so they are appended
        // in the map's insertion order and get mode 100644.
        final File created = new BundleArchiveWriter(bundle()).create(null, UTF_8, updates);
        assertEquals("conf/;conf/a.xml:100600=<new/>;b.xml:100644=<b/>;z.xml:100644=<z/>;c.xml:100644=<c/>;",
            contents(created));
        // The caller's map is left unchanged: it still has 3 entries even though conf/a.xml was
        // used up as a replacement.
        assertEquals(3, updates.size());
    }

    @Test
    void oddNumberOfOverridesThrows() throws Exception {
        final BundleArchiveWriter writer = new BundleArchiveWriter(bundle());
        // The trailing strings are read as name and content pairs. A single "a.xml" is an odd
        // count, so create throws.
        assertThrows(IllegalArgumentException.class, () -> writer.create(Set.of(), UTF_8, "a.xml"));
        // Releases the reader that the writer holds on the bundle after the failed create.
        writer.getReader().close();
    }
}
