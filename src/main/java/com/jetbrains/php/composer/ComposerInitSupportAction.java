package com.jetbrains.php.composer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds Composer support to a project by creating its composer.json.
 */
public class ComposerInitSupportAction {
  /**
   * The folder a new composer.json goes into: the project's own folder, or null when the project has none.
   */
  public static @Nullable VirtualFile getParentFolder(@NotNull Project project) {
    VirtualFile dir = ProjectUtil.guessProjectDir(project);
    // guessProjectDir may give a file rather than a folder, and only a folder can hold
    // composer.json, so anything else yields null.
    return dir != null && dir.isDirectory() ? dir : null;
  }
}
