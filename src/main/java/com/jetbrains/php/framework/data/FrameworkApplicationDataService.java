/*
 * Application-wide framework data service that stores its descriptions in a "commandlinetools"
 * folder inside the IDE config directory rather than at project level.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class FrameworkApplicationDataService extends FrameworkDataServiceBase {

  public static FrameworkApplicationDataService getInstance() {
    return ApplicationManager.getApplication().getService(FrameworkApplicationDataService.class);
  }

  private FrameworkApplicationDataService() {
    initialize();
  }

  @Override
  @Nullable
  protected VirtualFile getDescriptionsDir(boolean create) {
    String path = PathManager.getConfigPath();
    // When creation is requested, the config directory is made on disk first so the VFS refresh
    // below can find it.
    if (create) {
      //noinspection ResultOfMethodCallIgnored
      new File(path).mkdirs();
    }
    VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    // Returns null when the config directory is not found in the virtual file system.
    return virtualFile == null ? null : getOrCreateChildDir(virtualFile, "commandlinetools", create);
  }

  @Override
  protected boolean isProjectLevel() {
    return false;
  }
}
