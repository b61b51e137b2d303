// Stand-in for the IDE platform's SystemInfo: which operating system this is.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name");
  private static final String LOWER = OS_NAME.toLowerCase(Locale.ROOT);
  public static final boolean isWindows = LOWER.startsWith("windows");
  public static final boolean isMac = LOWER.startsWith("mac");
  public static final boolean isLinux = LOWER.startsWith("linux");
  public static final boolean isUnix = !isWindows;
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
  public static final String OS_VERSION = System.getProperty("os.version", "0");
  public static final boolean isMacOSBigSur = isMac && isOsVersionAtLeast(11);
  public static final boolean isMacOSMonterey = isMac && isOsVersionAtLeast(12);

  private static boolean isOsVersionAtLeast(int major) {
    try {
      return Integer.parseInt(OS_VERSION.split("\\.")[0]) >= major;
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  private SystemInfo() { }

  public static final String OS_ARCH = System.getProperty("os.arch");
}
