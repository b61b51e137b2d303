/*
 * Keeps a configured Joomla installation reachable from the PHP project and reads settings from
 * its configuration class. refreshIncludePaths resolves the Joomla directory from the new
 * settings. If the project base directory lies inside that directory, it offers a notification to
 * re-root the single module. Otherwise it adds the directory to the PHP include paths unless it is
 * already part of the project. The configuration file is added on its own when it lies outside
 * both the Joomla directory and the project. getProperty goes through getConfigurationClass and
 * getConfigurationFile to find the JConfig class declared in that file and return a field's
 * default value as text. One application-wide instance holds myJoomlaConfigFile, which
 * getVirtualFileFile and getConfigurationFile both overwrite.
 */
package com.jetbrains.php.joomla.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.PlatformUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.joomla.JoomlaBundle;
import com.jetbrains.php.joomla.JoomlaUtil;
import com.jetbrains.php.joomla.settings.JoomlaDataService;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JoomlaContentConfigurationManager {

  /**
   * Static and created once with a private constructor, so every project shares this object and
   * its myJoomlaConfigFile field.
   */
  private static final JoomlaContentConfigurationManager INSTANCE = new JoomlaContentConfigurationManager();
  /**
   * Written by getVirtualFileFile for both the directory lookup and the config-file lookup, and by
   * getConfigurationFile. Only getConfigurationFile reads it.
   */
  @Nullable
  private VirtualFile myJoomlaConfigFile;

  public static JoomlaContentConfigurationManager getInstance() {
    return INSTANCE;
  }

  private JoomlaContentConfigurationManager() {
  }

  /**
   * Does nothing for the default project, when integration is disabled, or once the user chose
   * Ignore on the content-roots suggestion. The Ignore choice therefore also stops include-path
   * updates.
   */
  public void refreshIncludePaths(JoomlaDataService.State newState, Project project) {
    if (!project.isDefault() && newState.isEnabled() && !newState.isDoNotAskContentConfigAgain()) {
      // The path must exist and be a directory. Otherwise the method returns before the
      // configuration file is considered.
      VirtualFile joomlaDirectory = getVirtualFileFile(newState.getJoomlaPath(), true);
      if (joomlaDirectory == null) {
        return;
      }

      boolean isPluginInsideJoomla = isProjectInsideJoomla(joomlaDirectory, project);
      if (isPluginInsideJoomla) {
        Module[] modules = ModuleManager.getInstance(project).getModules();
        // The suggestion is made only for a project with exactly one module. With zero or several
        // modules nothing is changed, and the include-path branch is not reached either.
        if (modules.length == 1) {
          Module module = modules[0];
          if (!isFileInsideModule(joomlaDirectory, module)) {
            suggestToChangeContentRoots(joomlaDirectory, project, module);
          }
        }
      }
      else if (!isInProject(project, joomlaDirectory)) {
        // Joomla lives outside the project base directory, so it is appended to the include paths
        // only when isInProject does not already see it in project content or include roots.
        addToIncludeFiles(project, joomlaDirectory);
      }

      // The config path must name a plain file. A directory path yields null here and clears
      // myJoomlaConfigFile.
      VirtualFile configFile = getVirtualFileFile(newState.getJoomlaConfigPath(), false);
      if (configFile != null && shouldAddConfigurationFile(project, joomlaDirectory, configFile)) {
        addToIncludeFiles(project, configFile);
      }
    }
  }

  /**
   * True only when the config file is outside the Joomla directory and not already in the project.
   * For example, Joomla at /srv/j with config /srv/j/configuration.php gives false, because the
   * directory itself is already handled.
   */
  public boolean shouldAddConfigurationFile(@NotNull Project project, @NotNull VirtualFile joomlaDirectory,
                                            @NotNull VirtualFile configFile) {
    return !VfsUtilCore.isAncestor(joomlaDirectory, configFile, false) && !isInProject(project, configFile);
  }

  /**
   * Posts a notification with two actions: Fix, which swaps the module's content root for the
   * Joomla directory, and Ignore, which stores a flag so refreshIncludePaths stops running.
   */
  private static void suggestToChangeContentRoots(@NotNull VirtualFile JoomlaFile, @NotNull Project project, @NotNull Module module) {
    String message = JoomlaBundle.message("joomla.suggestion.content.roots");
    Function<Notification, AnAction> fixAction = notification -> new AnAction(JoomlaBundle.message("action.fix.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // updateModel applies the edits made inside the lambda to the module's root model.
        ModuleRootModificationUtil.updateModel(module, m -> {
          ModifiableRootModel model = m;
          ContentEntry[] contentEntries = model.getContentEntries();
          // The Joomla directory replaces the content entry that contains the project base dir
          ContentEntry rootEntry = null;
          // Picks the first content entry whose root equals or contains the project base
          // directory; that is the entry to be replaced.
          for (ContentEntry entry : contentEntries) {
            VirtualFile file = entry.getFile();
            VirtualFile baseDir = project.getBaseDir();
            if (file != null && baseDir != null && VfsUtilCore.isAncestor(file, baseDir, false)) {
              rootEntry = entry;
              break;
            }
          }
          // The Joomla directory is added first. If no entry contained the base directory, nothing
          // is removed and the new root sits beside the old ones.
          model.addContentEntry(JoomlaFile);
          if (rootEntry != null) {
            model.removeContentEntry(rootEntry);
          }
        });
        // In PhpStorm only, the Directories settings page is opened afterwards, deferred through
        // invokeLater with NON_MODAL.
        if (PlatformUtils.isPhpStorm()) {
          Runnable runnable = () -> ShowSettingsUtil.getInstance().showSettingsDialog(project, JoomlaBundle
            .message("configurable.name.directories"));
          ApplicationManager.getApplication().invokeLater(runnable, ModalityState.NON_MODAL);
        }
      }
    };
    Function<Notification, AnAction> ignoreAction = notification -> new AnAction(JoomlaBundle.message("action.ignore.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Once set, later refreshIncludePaths calls return at their first check.
        JoomlaDataService.getInstance(project).setDoNotAskContentConfigurationAgain(true);
      }
    };
    showPopup(project, message, fixAction, ignoreAction);
  }

  /**
   * Appends the path to the end of a copy of the current include-path list and stores the copy
   * inside a write action. There is no duplicate check here; callers check with isInProject or
   * shouldAddConfigurationFile first.
   */
  private static void addToIncludeFiles(@NotNull Project project, @NotNull VirtualFile JoomlaFile) {
    Runnable runnable = () -> {
      PhpIncludePathManager facade = PhpIncludePathManager.getInstance(project);
      List<String> includePaths = facade.getIncludePath();
      List<String> newIncludePaths = new ArrayList<>(includePaths.size() + 1);
      newIncludePaths.addAll(includePaths);
      String path = JoomlaFile.getPath();
      newIncludePaths.add(path);
      facade.setIncludePath(newIncludePaths);
    };
    ApplicationManager.getApplication().runWriteAction(runnable);
  }

  /**
   * An explicit config path wins; otherwise configuration.php directly under the Joomla directory
   * is used. A non-empty config path that does not resolve clears the cached file. When the config
   * path is empty and the Joomla path is null, the previously cached file is kept.
   */
  @Nullable
  public PhpFile getConfigurationFile(Project project) {
    String joomlaConfigPath = JoomlaDataService.getInstance(project).getJoomlaConfigPath();
    if (joomlaConfigPath != null && !joomlaConfigPath.isEmpty()) {
      myJoomlaConfigFile = LocalFileSystem.getInstance().findFileByPath(joomlaConfigPath);
    }
    else {
      String joomlaPath = JoomlaDataService.getInstance(project).getJoomlaPath();
      if (joomlaPath != null) {
        VirtualFile joomlaDirectoryPath = LocalFileSystem.getInstance().findFileByPath(joomlaPath);
        if (joomlaDirectoryPath != null) {
          myJoomlaConfigFile = joomlaDirectoryPath.findFileByRelativePath("configuration.php");
        }
      }
    }
    if (myJoomlaConfigFile != null) {
      PsiManager psiManager = PsiManager.getInstance(project);
      PsiFile psiManagerFile = psiManager.findFile(myJoomlaConfigFile);
      // Yields null when the file does not parse as PHP.
      return psiManagerFile instanceof PhpFile ? (PhpFile)psiManagerFile : null;
    }
    return null;
  }

  @Nullable
  public PhpClass getConfigurationClass(Project project) {
    PhpIndex index = PhpIndex.getInstance(project);
    // The index may return JConfig classes from any file in the project. Only the one declared in
    // the resolved configuration file is accepted.
    Collection<PhpClass> configClasses = index.getClassesByName("JConfig");
    PhpFile file = getConfigurationFile(project);
    if (file != null) {
      for (PhpClass it : configClasses) {
        // Matches by virtual file identity; the first matching class is returned.
        if (it.getContainingFile().getVirtualFile().equals(file.getVirtualFile())) {
          return it;
        }
      }
    }
    return null;
  }

  /**
   * Returns null when there is no configuration class, no field of that name, or no default value.
   * Otherwise the default initializer is converted to a string by PhpCodeInsightUtil.
   */
  @Nullable
  public String getProperty(Project project, String propertyName) {
    PhpClass configurationClass = getConfigurationClass(project);
    if (configurationClass != null) {
      Field fieldByName = configurationClass.findFieldByName(propertyName, false);
      if (fieldByName != null) {
        PsiElement defaultValue = fieldByName.getDefaultValue();
        if (defaultValue != null) {
          return PhpCodeInsightUtil.toString(defaultValue);
        }
      }
    }
    return null;
  }

  /**
   * Checks the file against the project file index together with the include-path roots.
   */
  private static boolean isInProject(@NotNull Project project, VirtualFile fileToCheck) {
    return PhpIncludePathManager.isInProject(fileToCheck, ProjectFileIndex.getInstance(project),
                                             PhpIncludePathManager.getInstance(project).getRoots());
  }

  /**
   * Resolves a local path and requires its kind to match isDirectory. A null or empty path returns
   * null without touching the cached file. A missing file or a kind mismatch clears the cache. A
   * match is both cached and returned.
   */
  @Nullable
  private VirtualFile getVirtualFileFile(String path, boolean isDirectory) {
    if (StringUtil.isEmpty(path)) {
      return null;
    }
    VirtualFile f = LocalFileSystem.getInstance().findFileByPath(path);
    if (f == null || f.isDirectory() != isDirectory) {
      myJoomlaConfigFile = null;
      return null;
    }
    myJoomlaConfigFile = f;
    return f;
  }

  /**
   * True when the project base directory equals the Joomla directory or lies anywhere below it.
   */
  private static boolean isProjectInsideJoomla(@NotNull VirtualFile joomlaFile, @NotNull Project project) {
    return VfsUtilCore.isAncestor(joomlaFile, project.getBaseDir(), false);
  }

  /**
   * True when any content root of the module equals or contains the Joomla directory.
   */
  private static boolean isFileInsideModule(@NotNull VirtualFile joomlaFile, @NotNull Module module) {
    VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    for (VirtualFile root : contentRoots) {
      if (VfsUtilCore.isAncestor(root, joomlaFile, false)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shows the notification later on the UI thread with NON_MODAL, so it can be called from inside
   * settings code without blocking.
   */
  private static void showPopup(Project project,
                                @NlsContexts.NotificationContent String message,
                                Function<Notification, AnAction>... actions) {
    Runnable runnable =
      () -> JoomlaUtil.notifyGlobally(project, JoomlaBundle.message("joomla.plugin.title"), message, NotificationType.INFORMATION, actions);
    ApplicationManager.getApplication().invokeLater(runnable, ModalityState.NON_MODAL);
  }
}
