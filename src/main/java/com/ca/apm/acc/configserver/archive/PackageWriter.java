/*
 * Exposes a static factory that passes an output stream and a type string straight to
 * ArchiveWriter.build.
 */
package com.ca.apm.acc.configserver.archive;

import com.ca.apm.acc.util.archive.ArchiveException;
import com.ca.apm.acc.util.archive.ArchiveWriter;

import java.io.IOException;
import java.io.OutputStream;

public class PackageWriter {

    public static ArchiveWriter build(final OutputStream os, String type) throws IOException, ArchiveException {
        return ArchiveWriter.build(os, type);
    }

}
