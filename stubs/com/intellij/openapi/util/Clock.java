// Stand-in for com.intellij.openapi.util.Clock: the current time, settable for tests.
package com.intellij.openapi.util;

public final class Clock {
  private static long ourTime = -1;

  private Clock() { }

  public static long getTime() { return ourTime >= 0 ? ourTime : System.currentTimeMillis(); }

  public static void setTime(long time) { ourTime = time; }

  public static void reset() { ourTime = -1; }
}
