/*
 * Supplies the project-level directory of framework description files. For a directory-based
 * project it is "commandlinetools" inside the project's directory store, otherwise
 * ".commandlinetools" under the project base path. A missing or default project has no such
 * directory. The directory can be created on request.
 */
package com.jetbrains.php.framework.data;

import com.intellij.openapi.components.impl.stores.IProjectStore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.project.ProjectKt;

import org.jetbrains.annotations.Nullable;

final class FrameworkProjectDataService extends FrameworkDataServiceBase {

  private final Project myProject;

  FrameworkProjectDataService(Project project) {
    myProject = project;
    // myProject is assigned first, because getDescriptionsDir reads it.
    initialize();
  }

  @Override
  protected @Nullable VirtualFile getDescriptionsDir(boolean createIfNotFound) {
    if (myProject == null || myProject.isDefault()) return null;

    IProjectStore store = ProjectKt.getStateStore(myProject);
    String path;
    if (ProjectKt.isDirectoryBased(myProject)) {
      path = FileUtil.toSystemIndependentName(store.getDirectoryStorePath().resolve("commandlinetools").toString());
    }
    else {
      path = store.getProjectBasePath() + "/.commandlinetools";
    }

    return getOrCreateChildDir(null, path, createIfNotFound);
  }

  @Override
  protected boolean isProjectLevel() {
    return true;
  }
}
