/*
 * Writes zip archives through one ZipOutputStream built around the target stream. Each entry is
 * opened with newEntry or newDirectory, filled by write or by a streaming callback, and ended with
 * closeEntry; close finishes the archive.
 */
package com.ca.apm.acc.util.archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.jetbrains.annotations.NotNull;

public class ArchiveWriterZip extends ArchiveWriter implements ArchiveWriterStreaming {
    ZipOutputStream archive;

    ArchiveWriterZip(OutputStream os) {
        setOutputStream(os);
    }

    @Override
    protected void setOutputStream(OutputStream os) {
        archive = new ZipOutputStream(os);
    }

    @Override
    public void close() throws IOException {
        // Closing the zip stream writes the archive's central directory and also closes the stream
        // underneath.
        archive.close();
    }

    @Override
    ArchiveEntry newEntry(String path, long size, ArchiveMeta md) throws IOException {
        ZipArchiveEntry ae = new ZipArchiveEntry(path);
        // An unknown size leaves the entry size unset, so it is taken from the bytes written.
        if (size != ArchiveReader.SIZE_UNKNOWN) {
            ae.setSize(size);
        }
        archive.putNextEntry(ae);
        return ae;
    }

    @Override
    ArchiveEntry newDirectory(String path, ArchiveMeta md) throws IOException {
        ZipArchiveEntry ae = new ZipArchiveEntry(canonicalDir(path));
        archive.putNextEntry(ae);
        return ae;
    }

    @Override
    void closeEntry() throws IOException {
        // The parent's close step runs first, while the zip entry is still open, and the entry is
        // ended afterwards.
        super.close();
        archive.closeEntry();
    }

    @Override
    void write(byte[] wBuf, int numToWrite) throws IOException {
        // Data is always taken from offset zero, so numToWrite must not exceed the length of wBuf.
        archive.write(wBuf, 0, numToWrite);
    }

    @Override
    public void addEntry(
        String path,
        ArchiveMeta md,
        OutputStreamCallback outputStreamCallback
    ) throws IOException {
        // The size is unknown because the callback's output length is not known in advance.
        newEntry(path, ArchiveReader.SIZE_UNKNOWN, md);

        outputStreamCallback.call(
            new OutputStream() {
                // This one-byte buffer is reused, so single-byte writes go through the same zip
                // write call without allocating each time.
                final byte[] singleByte = new byte[1];

                @Override
                public void write(int b) throws IOException {
                    singleByte[0] = (byte) b;
                    archive.write(singleByte, 0, 1);
                }

                @Override
                public void write(byte @NotNull [] b, int off, int len) throws IOException {
                    archive.write(b, off, len);
                }
            }
        );

        // The entry ends once the callback returns. The wrapper stream does not override close, so
        // closing it inside the callback leaves the zip stream open.
        closeEntry();
    }
}
