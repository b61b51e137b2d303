// Stand-in for the IDE platform's Project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends ComponentManager {
  String DIRECTORY_STORE_FOLDER = ".idea";

  @NotNull String getName();

  @Nullable String getBasePath();

  @Nullable VirtualFile getBaseDir();

  @Nullable String getProjectFilePath();

  @Nullable VirtualFile getProjectFile();

  @Nullable String getPresentableUrl();

  @NotNull String getLocationHash();

  boolean isOpen();

  boolean isInitialized();

  default boolean isDefault() { return false; }

  void save();
}
