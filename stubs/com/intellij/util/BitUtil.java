// Stand-in for the IDE platform's BitUtil: bit mask tests.
package com.intellij.util;

public final class BitUtil {
  private BitUtil() { }

  public static boolean isSet(int value, int mask) { return (value & mask) == mask; }

  public static boolean isSet(long value, long mask) { return (value & mask) == mask; }

  public static int set(int value, int mask, boolean setBit) { return setBit ? value | mask : value & ~mask; }
}
