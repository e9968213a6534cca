/*
 * Writes tar archives compressed with gzip by handing the tar writer a GZIPOutputStream wrapped
 * around the target stream.
 */
package com.ca.apm.acc.util.archive;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class ArchiveWriterTarGz extends ArchiveWriterTar {
    ArchiveWriterTarGz(OutputStream os) throws IOException {
        super(new GZIPOutputStream(os));
    }
}
