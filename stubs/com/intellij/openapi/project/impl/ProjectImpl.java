// Stand-in for the IDE platform's project: a folder on disk with its project services.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.impl.MessageBusImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public final class ProjectImpl extends ComponentManagerImpl implements Project {
  private final @Nullable Path myFolder;
  private final String myName;

  public ProjectImpl(@Nullable Path folder, @NotNull String name) {
    super("projectListeners");
    myFolder = folder == null ? null : folder.toAbsolutePath().normalize();
    myName = name;
    if (ApplicationManager.getApplication() != null) {
      ((MessageBusImpl)ApplicationManager.getApplication().getMessageBus()).addChild((MessageBusImpl)getMessageBus());
    }
  }

  @Override
  protected @NotNull String getServiceTag() { return "projectService"; }

  @Override
  protected @NotNull Service.Level getServiceLevel() { return Service.Level.PROJECT; }

  @Override
  public @NotNull String getName() { return myName; }

  @Override
  public @Nullable String getBasePath() { return myFolder == null ? null : myFolder.toString().replace('\\', '/'); }

  @Override
  public @Nullable VirtualFile getBaseDir() { return myFolder == null ? null : LocalFileSystem.getInstance().findFileByNioFile(myFolder); }

  @Override
  public @Nullable String getProjectFilePath() { return myFolder == null ? null : myFolder.resolve(DIRECTORY_STORE_FOLDER).resolve("misc.xml").toString(); }

  @Override
  public @Nullable VirtualFile getProjectFile() { return getProjectFilePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(getProjectFilePath()); }

  @Override
  public @Nullable String getPresentableUrl() { return getBasePath(); }

  @Override
  public @NotNull String getLocationHash() { return myName + Integer.toHexString(String.valueOf(myFolder).hashCode()); }

  /**
   * True from construction until dispose; in the platform a project counts as open only between
   * its opening and closing by ProjectManager.
   */
  @Override
  public boolean isOpen() { return !isDisposed(); }

  @Override
  public boolean isInitialized() { return !isDisposed(); }

  @Override
  public boolean isDefault() { return myFolder == null; }

  @Override
  public void save() { saveSettings(); }

  /** Settings files live in the folder's .idea directory (the workspace macros name workspace.xml there, none names misc.xml); a cache file in the system folder. */
  @Override
  protected @Nullable Path getSettingsFile(@NotNull String fileSpec) {
    if (myFolder == null || !java.nio.file.Files.isDirectory(myFolder)) return null;
    return switch (fileSpec) {
      case StoragePathMacros.CACHE_FILE -> Path.of(PathManager.getSystemPath(), "workspace", getLocationHash() + ".xml");
      case StoragePathMacros.WORKSPACE_FILE, StoragePathMacros.PRODUCT_WORKSPACE_FILE -> myFolder.resolve(DIRECTORY_STORE_FOLDER).resolve("workspace.xml");
      case "" -> myFolder.resolve(DIRECTORY_STORE_FOLDER).resolve("misc.xml");
      default -> myFolder.resolve(DIRECTORY_STORE_FOLDER).resolve(fileSpec);
    };
  }

  @Override
  public void dispose() {
    if (ApplicationManager.getApplication() != null) {
      ((MessageBusImpl)ApplicationManager.getApplication().getMessageBus()).removeChild((MessageBusImpl)getMessageBus());
    }
    super.dispose();
  }

  @Override
  public String toString() { return "Project(" + myName + ")"; }
}
