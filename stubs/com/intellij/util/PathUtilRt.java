// Stand-in for the IDE platform's PathUtilRt: path string helpers that work for any separator.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public final class PathUtilRt {
  private PathUtilRt() { }

  /** The last part of the path ("c" for "/a/b/c" or "a\\b\\c"), ignoring trailing separators. */
  public static @NotNull String getFileName(@NotNull String path) {
    int end = path.length();
    while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) end--;
    int start = Math.max(path.lastIndexOf('/', end - 1), path.lastIndexOf('\\', end - 1)) + 1;
    return path.substring(start, end);
  }
}
