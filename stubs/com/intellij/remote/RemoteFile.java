// Stand-in for the IDE platform's RemoteFile: a path on a remote machine, POSIX or Windows.
package com.intellij.remote;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteFile {
  private final String myPath;

  public RemoteFile(@NotNull String path) { myPath = path; }

  public RemoteFile(@Nullable String parent, @NotNull String child) {
    if (parent == null || parent.isEmpty()) {
      myPath = child;
    }
    else {
      char separator = isWindowsPath(parent) ? '\\' : '/';
      myPath = parent.endsWith("/") || parent.endsWith("\\") ? parent + child : parent + separator + child;
    }
  }

  public @NotNull String getPath() { return myPath; }

  /** A path with a drive letter (C:...) or a UNC start (\\...). */
  public static boolean isWindowsPath(@NotNull String path) {
    return path.length() > 1 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' || path.startsWith("\\\\");
  }

  @Override
  public String toString() { return myPath; }
}
