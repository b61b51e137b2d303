// Stand-in for the IDE platform's DateFormatUtil.
package com.intellij.util.text;

import java.text.DateFormat;
import java.util.Date;

public final class DateFormatUtil {
  private DateFormatUtil() { }

  public static String formatPrettyDateTime(Date date) {
    long ago = System.currentTimeMillis() - date.getTime();
    if (ago >= 0 && ago < 60_000) return "Moments ago";
    if (ago >= 0 && ago < 3_600_000) return (ago / 60_000) + " minutes ago";
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
  }

  public static String formatDateTime(long time) { return formatDateTime(new Date(time)); }

  public static String formatDateTime(Date date) { return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(date); }
}
