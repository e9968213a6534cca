/*
 * Builds a new tar.gz temp file from an existing bundle by streaming each source entry through in
 * order. Entries named in the removals set are dropped, entries named in the updates map get new
 * text but keep their meta, and updated names the source lacks are appended at the end. All public
 * create overloads funnel into the map-based one. The source archive opened in the constructor is
 * closed when a create call finishes, so a second create on the same instance would read a closed
 * archive.
 */
package com.ca.apm.acc.configserver.archive;

import com.ca.apm.acc.util.archive.ArchiveException;
import com.ca.apm.acc.util.archive.ArchiveMeta;
import com.ca.apm.acc.util.archive.ArchiveType;
import com.ca.apm.acc.util.archive.ArchiveWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 
 * A bundle archive is a tar.gz'd file, each entry in it is some collector config file.
 * This class allows creating a new archive based on existing one from which
 * <li> some files are removed;
 * <li> some files are modified.
 * 
 *
 */
public class BundleArchiveWriter {

    private final BundleArchive reader;

    public BundleArchiveWriter(final File basedOn) throws IOException, BadBundleException {
        this.reader = new BundleArchive(basedOn);
    }

    public File create(final Set<String> removals) throws ArchiveException {
        // Removal only: with an empty updates map every other entry is copied unchanged, and any
        // override encoding is UTF-8.
        return create(removals, StandardCharsets.UTF_8, Collections.emptyMap());
    }

    public @NotNull File create(final Set<String> removals, final Charset encodingForOverrides, Map<String, String> updatesMap) throws ArchiveException {
        // Copied so matched names can be removed without touching the caller's map; insertion
        // order fixes the order of appended entries, and a null map fails here.
        Map<String, String> updates = new LinkedHashMap<>(updatesMap);
        try {
            // The returned temp file belongs to the caller; nothing here deletes it.
            final File tmp = File.createTempFile("tmp", "." + ArchiveType.TAR_GZ.getExtension());
            try (
                final FileOutputStream fos = FileUtils.openOutputStream(tmp);
                final BufferedOutputStream os = new BufferedOutputStream(fos);
                final ArchiveWriter writer = ArchiveType.TAR_GZ.newWriter(os);
                final BundleArchive ignored = reader
            ) {
                while (reader.getNextEntry()) {
                    final String name = reader.getCurrentEntryName();
                    // Removal wins over update: a name in both sets is dropped.
                    if (removals != null && removals.contains(name)) {
                        // Dropping the name from updates as well keeps the final loop from
                        // re-adding it, e.g. a name in both removals and updates is absent from
                        // the output.
                        updates.remove(name);
                        // skip removed entries
                        continue;
                    }

                    final String updatedContent = updates.get(name);
                    if (updatedContent != null) {
                        this.addEntry(writer, name, updatedContent, encodingForOverrides, reader.getCurrentEntryMeta());
                        updates.remove(name);
                    } else {
                        this.addEntry(writer, name);
                    }
                }
    
                // by now, updates should only contain the leftovers that are not in the current archive
                for (Map.Entry<String, String> missing : updates.entrySet()) {
                    // Entries absent from the source have no meta to reuse, so null is passed.
                    this.addEntry(writer, missing.getKey(), missing.getValue(), encodingForOverrides, null);
                }
            }
            return tmp;
        } catch (IOException ex) {
            throw new ArchiveException(ex);
        }
    }

    protected void addEntry(
        final ArchiveWriter writer, final String name,
        final String content, final Charset encoding, @Nullable final ArchiveMeta meta
    ) throws ArchiveException {
        try {
            writer.addEntry(name, content, encoding, meta);
        } catch (IOException ex) {
            throw new ArchiveException(ex);
        }
    }

    protected void addEntry(final ArchiveWriter writer, final String name) throws ArchiveException {
        try {
            // Copies the entry the reader is currently positioned on, so this must run inside the
            // iteration before the next getNextEntry.
            writer.addEntry(name, this.reader.archive);
        } catch (IOException ex) {
            throw new ArchiveException(ex);
        }
    }

    public File create(final Set<String> removals, final Charset encodingForOverrides, final String... overrides) throws ArchiveException {
        // Arguments alternate name and content: ("a.xml", "x", "b.xml", "y") yields {a.xml=x,
        // b.xml=y}, while three arguments fail here; a repeated name keeps its last content.
        if (overrides.length % 2 != 0) {
            throw new IllegalArgumentException("Must have even number of arguments");
        }

        final Map<String, String> updates = new LinkedHashMap<>(overrides.length);
        for (int i = 0; i < overrides.length; i += 2) {
            updates.put(overrides[i], overrides[i + 1]);
        }
        return create(removals, encodingForOverrides, updates);
    }

    protected BundleArchive getReader() {
        return reader;
    }

}
