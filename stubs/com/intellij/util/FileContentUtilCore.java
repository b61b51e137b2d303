// Stand-in for the IDE platform's FileContentUtilCore: makes files be parsed again after their language settings changed.
package com.intellij.util;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public final class FileContentUtilCore {
  /** Set on a file each time it is asked to be parsed again; readers that cache a file's tree compare it. */
  public static final Key<Long> REPARSE_STAMP = new Key<>("REPARSE_STAMP");

  private FileContentUtilCore() { }

  /**
   * Only stamps each file; the platform's version makes them be parsed again.
   */
  public static void reparseFiles(@NotNull Collection<? extends VirtualFile> files) {
    long stamp = System.nanoTime();
    for (VirtualFile file : files) file.putUserData(REPARSE_STAMP, stamp);
  }

  public static void reparseFiles(VirtualFile @NotNull ... files) { reparseFiles(java.util.List.of(files)); }
}
