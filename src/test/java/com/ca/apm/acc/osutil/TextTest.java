/*
 * Checks that Text.normalizeEol converts line endings in both directions, leaves text that already
 * matches unchanged and returns null for null, and that toUnixEol removes every carriage return.
 */
package com.ca.apm.acc.osutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TextTest {

   @Test
   void normalizeEolBothWays() {
      assertEquals("a\r\nb\r\n", Text.normalizeEol("a\nb\n", Text.WIN_EOL));
      assertEquals("a\nb\n", Text.normalizeEol("a\r\nb\r\n", Text.UNIX_EOL));
      // The input already uses Windows endings, so the \r is not doubled.
      assertEquals("a\r\nb", Text.normalizeEol("a\r\nb", Text.WIN_EOL));
      assertNull(Text.normalizeEol(null, Text.UNIX_EOL));
   }

   @Test
   void toUnixEolDropsEveryCarriageReturn() {
      // A lone \r is dropped rather than turned into \n, so "b\rc" becomes "bc".
      assertEquals("a\nbc", Text.toUnixEol("a\r\nb\rc"));
   }
}
