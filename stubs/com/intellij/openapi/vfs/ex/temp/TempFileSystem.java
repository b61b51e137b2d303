// Stand-in for the IDE platform's TempFileSystem, the in-memory file system of unit tests: the host's tests use real files, so it is the local file system.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.LocalFileSystem;
import org.jetbrains.annotations.NotNull;

public final class TempFileSystem extends LocalFileSystem {
  private static final TempFileSystem INSTANCE = new TempFileSystem();

  public static @NotNull TempFileSystem getInstance() { return INSTANCE; }
}
