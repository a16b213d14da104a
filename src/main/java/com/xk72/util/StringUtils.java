package com.xk72.util;

/**
 * Literal (non-regex) string helpers.
 */
public final class StringUtils {
   private StringUtils() {
   }

   /**
    * Replaces every occurrence of find with repl; a null repl counts as empty.
    */
   public static String replace(String s, String find, String repl) {
      // An empty find puts repl between every char and at both ends: "ab" with "x" gives "xaxbx".
      return s.replace(find, repl != null ? repl : "");
   }

   public static String replaceAll(String s, String find, String repl) {
      return replace(s, find, repl);
   }

   /**
    * Makes text safe to send one byte per char: chars above 127 become HTML character references,
    * so the text's length is its byte count.
    */
   public static String clean(String s) {
      StringBuilder sb = new StringBuilder(s.length());
      for (int i = 0; i < s.length(); ) {
         // Works on code points, so a surrogate pair becomes one reference: U+1F600 becomes
         // "&#128512;".
         int c = s.codePointAt(i);
         if (c > 127) {
            sb.append("&#").append(c).append(';');
         } else {
            sb.append((char)c);
         }
         i += Character.charCount(c);
      }
      return sb.toString();
   }

   /**
    * Turns CRLF and lone CR line ends into LF.
    */
   public static String normalize(String s) {
      // CRLF is replaced first, so it does not turn into two LFs.
      return s.replace("\r\n", "\n").replace('\r', '\n');
   }
}
