// Stand-in for the IDE platform's ScratchUtil: whether a file is a scratch file (lies in the scratches folder named by the idea.scratch.path setting).
package com.intellij.ide.scratch;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public final class ScratchUtil {
  private ScratchUtil() { }

  public static boolean isScratch(@Nullable VirtualFile file) {
    String scratches = System.getProperty("idea.scratch.path");
    return file != null && scratches != null && FileUtil.isAncestor(scratches, file.getPath(), true);
  }
}
