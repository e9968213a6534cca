package com.ca.apm.acc.util.archive;

import org.apache.commons.io.input.NullInputStream;
import org.apache.commons.io.output.NullOutputStream;
import org.junit.jupiter.api.Test;

class ArchiveTest {

  @Test
  void writesAnEntryOfMoreThanTwoGiB() throws Exception {
    final long size = (1L << 31) + 1;
    final ArchiveWriter writer = ArchiveWriter.build(NullOutputStream.INSTANCE, "tar");
    writer.addEntry("big.bin", size, new NullInputStream(size));
    writer.close();
  }
}
