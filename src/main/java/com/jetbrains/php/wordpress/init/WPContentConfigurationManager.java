package com.jetbrains.php.wordpress.init;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.wordpress.WPUtil;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the WordPress installation among the project's include paths while WordPress support is
 * on: an installation outside the project is added, and the one added before is taken out when
 * the settings change.
 */
public final class WPContentConfigurationManager {
  private static final WPContentConfigurationManager INSTANCE = new WPContentConfigurationManager();
  /**
   * The include path this manager added to the project, so it can be taken out again.
   */
  private static final Key<String> ADDED_INCLUDE_PATH = Key.create("wordpress.added.include.path");

  private WPContentConfigurationManager() {
  }

  public static WPContentConfigurationManager getInstance() {
    return INSTANCE;
  }

  public void refreshIncludePaths(@NotNull WPDataService.State newState, @NotNull Project project) {
    final String pathToAdd = getIncludePath(newState, project);
    final String previouslyAdded = project.getUserData(ADDED_INCLUDE_PATH);
    if (StringUtil.equals(pathToAdd, previouslyAdded)) {
      return;
    }
    ApplicationManager.getApplication().invokeLater(() -> {
      if (project.isDisposed()) return;
      final PhpIncludePathManager manager = PhpIncludePathManager.getInstance(project);
      final List<String> includePath = new ArrayList<>(manager.getIncludePath());
      if (previouslyAdded != null) {
        includePath.remove(previouslyAdded);
      }
      String added = null;
      if (pathToAdd != null && !includePath.contains(pathToAdd)) {
        includePath.add(pathToAdd);
        added = pathToAdd;
      }
      manager.setIncludePath(includePath);
      project.putUserData(ADDED_INCLUDE_PATH, added);
    }, ModalityState.NON_MODAL);
  }

  /**
   * The installation folder when support is on, the folder is a WordPress installation and it is
   * not already part of the project.
   */
  @Nullable
  private static String getIncludePath(@NotNull WPDataService.State state, @NotNull Project project) {
    if (!state.isEnabled() || WPUtil.validateWPFolder(state.getWPPath()) != null) {
      return null;
    }
    final VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByPath(FileUtil.toSystemIndependentName(state.getWPPath()));
    if (root == null || ProjectFileIndex.getInstance(project).isInContent(root)) {
      return null;
    }
    return root.getPath();
  }
}
