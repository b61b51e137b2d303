// Stand-in for com.intellij.openapi.util.io.OSAgnosticPathUtil: path checks that do not depend on the running OS.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() { }

  /** "C:" or "c:\..." - a drive letter followed by a colon. */
  public static boolean startsWithWindowsDrive(@NotNull String path) {
    return path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0)) && path.charAt(0) < 128;
  }

  public static boolean isAbsolute(@NotNull String path) {
    return path.startsWith("/") || path.startsWith("\\\\") ||
           startsWithWindowsDrive(path) && path.length() > 2 && (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }
}
