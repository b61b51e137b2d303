// Stand-in for the IDE platform's ManagingFS: the virtual file system's view of the machine's file system roots.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagingFS {
  private static final ManagingFS INSTANCE = new ManagingFS();

  public static @NotNull ManagingFS getInstance() { return INSTANCE; }

  /** The roots of the local file system ("/" on Unix, the drives on Windows). */
  public VirtualFile @NotNull [] getLocalRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    File[] files = File.listRoots();
    if (files != null) {
      for (File root : files) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByPath(root.getPath());
        if (file != null) roots.add(file);
      }
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
