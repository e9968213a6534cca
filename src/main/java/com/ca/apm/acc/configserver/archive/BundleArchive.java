/*
 * Opens a bundle file through ArchiveReader and gives a forward-only cursor over its entries. A
 * caller advances with getNextEntry and, while it returns true, reads the current entry's name,
 * stream, text, size, directory flag or meta. Every accessor delegates to the one shared reader.
 */
package com.ca.apm.acc.configserver.archive;

import com.ca.apm.acc.configserver.util.Safe;
import com.ca.apm.acc.util.archive.ArchiveException;
import com.ca.apm.acc.util.archive.ArchiveMeta;
import com.ca.apm.acc.util.archive.ArchiveReader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BundleArchive implements Closeable {

    final ArchiveReader archive;

    // keep the path in this case
    final File filename;

    public BundleArchive(final File filename) throws BadBundleException, IOException {
        this.filename = filename;
        try {
            // Any ArchiveException from building the reader becomes BadBundleException, so a file
            // that can't be read as an archive fails at construction; IOException passes through
            // unchanged.
            this.archive = ArchiveReader.build(filename);
        } catch (ArchiveException ae) {
            throw new BadBundleException(ae);
        }
    }

    public boolean getNextEntry() throws IOException {
        return archive.nextEntry();
    }

    public String getCurrentEntryName() throws ArchiveException {
        return archive.getName();
    }

    public InputStream getCurrentEntryStream() throws IOException, ArchiveException {
        return archive.getStream();
    }

    public String currentEntryAsString() throws IOException, ArchiveException {
        return archive.asString();
    }

    public long getCurrentEntrySize() throws ArchiveException {
        return archive.getSize();
    }

    public boolean isCurrentEntryDirectory() throws ArchiveException {
        return archive.isDirectory();
    }

    @Override
    public void close() throws IOException {
        // Failures while closing are logged at debug level by Safe and not rethrown, so callers
        // never see an IOException from here.
        Safe.safeClose(archive);
    }

    public ArchiveMeta getCurrentEntryMeta() throws ArchiveException {
        return archive.getMeta();
    }

    public ArchiveReader getArchiveReader() {
        return archive;
    }

    public File getFilename() {
        return filename;
    }

}
