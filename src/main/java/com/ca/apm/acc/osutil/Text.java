/*
 * Converts line endings in strings between Windows CRLF and Unix LF, passing null through
 * unchanged.
 */
package com.ca.apm.acc.osutil;

public class Text {
   public static final String WIN_EOL = "\r\n";
   public static final String UNIX_EOL = "\n";

   public static String normalizeEol(String in, String eol) {
      if (in == null) {
         return in;
      }
      // CRLF is taken as the source ending if it appears anywhere, otherwise LF, so a mixed string
      // with target CRLF is returned untouched.
      final String original = in.contains(WIN_EOL) ? WIN_EOL : UNIX_EOL;
      if (eol.equals(original)) {
         return in;
      }
      return in.replace(original, eol);
   }

   public static String toUnixEol(String in) {
      if (in == null) return in;
      // Removes every CR, even a lone one with no LF after it.
      return in.replaceAll("\r", "");
   }

}
