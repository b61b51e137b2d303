// Stand-in for the IDE platform's StandardFileSystems.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public final class StandardFileSystems {
  public static final String FILE_PROTOCOL = LocalFileSystem.PROTOCOL;

  private StandardFileSystems() { }

  public static @NotNull VirtualFileSystem local() { return LocalFileSystem.getInstance(); }
}
