package com.swabunga.util;

/**
 * StringBuffer Utility Class.
 *
 **/
public class StringUtility {
   /**
    * Test entry point
    */
   public static void main(String[] args) {
      // Arguments are text, insertion, start, end, in that order.
      StringBuffer strbuf = new StringBuffer(args[0]);
      System.out.println(replace(strbuf, Integer.parseInt(args[2]),Integer.parseInt(args[3]), args[1]));
   }

   /**
    * Replace a section of text with another
    * @param buf original text
    * @param start the start point
    * @param end where to end
    * @param insert what is to go in
    */
   public static StringBuffer replace(StringBuffer buf, int start, int end, String insert) {
      int len = insert.length();
      // The result length is the old length plus the insertion minus the removed span: "abcdef",
      // start 1, end 3, "XYZ" gives 6+3-2 = 7 chars, "aXYZdef".
      char[] data = new char[buf.length() + len - (end - start)];
      buf.getChars(0, start, data, 0);
      insert.getChars(0, len, data, start);
      buf.getChars(end, buf.length(), data, start+len);
      buf.setLength(0);
      buf.append(data);
      return buf;
   }
}
