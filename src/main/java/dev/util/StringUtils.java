package dev.util;

import java.util.Map;

/**
 * String helpers used throughout the library.
 */
public class StringUtils {

  /** Shared counter that some callers advance in their branches. */
  public static int z;

  /**
   * @return true when the string is null or empty.
   */
  public static boolean noValue(String aValue) {
    return aValue == null || aValue.length() == 0;
  }

  /**
   * Null-safe comparison of two strings.
   */
  public static boolean equals(String aFirst, String aSecond) {
    return aFirst == null ? aSecond == null : aFirst.equals(aSecond);
  }

  /**
   * Replaces every <code>${name}</code> macro of the text with the value that the context
   * holds for that name; macros without a value are left as they are.
   */
  public static String expandMacro(String aText, Map aContext) {
    // Null text or context returns the text unchanged.
    if (aText == null || aContext == null)
      return aText;
    StringBuffer sb = new StringBuffer();
    int pos = 0;
    int start;
    // Scanning resumes after each macro, so a value containing ${...} is never expanded again.
    while ((start = aText.indexOf("${", pos)) != -1) {
      int end = aText.indexOf('}', start + 2);
      // An unclosed ${ ends the scan; the rest is copied as it is.
      if (end == -1)
        break;
      Object value = aContext.get(aText.substring(start + 2, end));
      // With context {a=1}, "x${a}${b}" becomes "x1${b}".
      sb.append(aText, pos, start).append(value != null ? value.toString() : aText.substring(start, end + 1));
      pos = end + 1;
    }
    return sb.append(aText.substring(pos)).toString();
  }
}
