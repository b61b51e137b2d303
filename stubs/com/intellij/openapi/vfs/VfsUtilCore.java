// Stand-in for the IDE platform's VfsUtilCore: helpers over virtual files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public class VfsUtilCore {
  /** The topmost ancestor of the file (the file itself if it has no parent). */
  public static @NotNull VirtualFile getRootFile(@NotNull VirtualFile file) {
    VirtualFile current = file;
    for (VirtualFile parent = current.getParent(); parent != null; parent = parent.getParent()) current = parent;
    return current;
  }

  /** The path part of a URL ("file:///a/b" gives "/a/b"); empty for null. */
  public static @org.jetbrains.annotations.NotNull String urlToPath(@org.jetbrains.annotations.Nullable String url) {
    if (url == null) return "";
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  /** Whether ancestor is a folder above file (or file itself, unless strict). */
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    VirtualFile current = strict ? file.getParent() : file;
    while (current != null) {
      if (current.equals(ancestor)) return true;
      current = current.getParent();
    }
    return false;
  }

  /** The path of file below ancestor with the given separator, or null when it is not below it. */
  public static @org.jetbrains.annotations.Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder result = new StringBuilder();
    for (VirtualFile current = file; current != null && !current.equals(ancestor); current = current.getParent()) {
      if (result.length() > 0) result.insert(0, separator);
      result.insert(0, current.getName());
    }
    return result.toString();
  }

  public static @NotNull String loadText(@NotNull VirtualFile file) throws java.io.IOException { return new String(file.contentsToByteArray(), file.getCharset()); }

  public static boolean pathEqualsTo(@NotNull VirtualFile file, @NotNull String path) {
    return com.intellij.openapi.util.io.FileUtil.pathsEqual(file.getPath(), path);
  }
}
