/*
 * Keeps the PHP include path of a project in step with the Drupal settings. When the settings
 * change, it computes the Drupal directories that the old and the new settings imply, drops those
 * only the old ones imply, appends the new ones, and shows a notification listing what changed.
 * refreshIncludePaths works out the two root lists on the calling thread and hands them to
 * IncludePathApplier, which runs later on the event dispatch thread and rewrites the list through
 * PhpIncludePathManager. Directories that contain or lie inside the project's content roots or
 * base directory are never put in the add list, so only code outside the project is added.
 */
package com.jetbrains.php.drupal.init;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.jetbrains.php.config.PhpProjectConfigurable;
import com.jetbrains.php.config.library.PhpIncludePathManager;
import com.jetbrains.php.drupal.DrupalUtil;
import com.jetbrains.php.drupal.DrupalVersion;
import com.jetbrains.php.drupal.settings.DrupalDataService;
import com.jetbrains.php.ui.PhpUiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static com.jetbrains.php.drupal.DrupalBundle.message;

public final class DrupalIncludePathsManager {

  @NonNls private static final String NEW_LINE = "<br/>";
  private static final Logger LOG = Logger.getInstance(DrupalIncludePathsManager.class);
  /**
   * Single shared instance; the class keeps only static constants, so every caller can use the
   * same object.
   */
  private static final DrupalIncludePathsManager INSTANCE = new DrupalIncludePathsManager();

  private DrupalIncludePathsManager() {

  }

  public static DrupalIncludePathsManager getInstance() {
    return INSTANCE;
  }

  /**
   * Roots are resolved against the current content roots for both states, so a root implied by
   * both stays in rootsToAdd and is later found already on the include path rather than added
   * twice. Example: old gives {core, modules} and new gives {modules, vendor}, so the erase list
   * becomes {core} and the add list stays {modules, vendor}.
   */
  public void refreshIncludePaths(DrupalDataService.State newSettings, DrupalDataService.State oldSettings, Project project) {
    Collection<VirtualFile> contentRoots = collectContentRoots(project);
    Collection<VirtualFile> rootsToErase = new ArrayList<>(getIncludeRoots(oldSettings, contentRoots));
    Collection<VirtualFile> rootsToAdd = new ArrayList<>(getIncludeRoots(newSettings, contentRoots));
    if (!rootsToErase.isEmpty()) {
      //roots that are about to be added should not be removed
      rootsToErase.removeAll(rootsToAdd);
    }
    // Both lists are empty only when neither settings state yields any include root, so the
    // include path is left alone and no notification appears.
    if (rootsToAdd.isEmpty() && rootsToErase.isEmpty()) {
      //no changes required
      return;
    }
    // NON_MODAL defers the change until no modal dialog is open.
    Application application = ApplicationManager.getApplication();
    application.invokeLater(new IncludePathApplier(project, rootsToAdd, rootsToErase),
                            ModalityState.NON_MODAL);
  }

  /**
   * Gathers the directories the project already covers: the content roots of the first module
   * only, plus the project base directory. With no base directory the result is empty, so
   * addIfExist then accepts every existing target directory. With no modules, or no content roots,
   * the result is just the base directory.
   */
  @NotNull
  private static Collection<VirtualFile> collectContentRoots(Project project) {
    final VirtualFile baseDir = project.getBaseDir();
    if (baseDir == null) {
      return Collections.emptyList();
    }
    final ModuleManager moduleManager = ModuleManager.getInstance(project);
    final Module[] modules = moduleManager.getModules();
    if (modules.length == 0) {
      return Collections.singleton(baseDir);
    }
    final VirtualFile[] contentRoots = ModuleRootManager.getInstance(modules[0]).getContentRoots();
    if (contentRoots.length == 0) {
      return Collections.singleton(baseDir);
    }
    Collection<VirtualFile> result = new ArrayList<>();
    Collections.addAll(result, contentRoots);
    if (!result.contains(baseDir)) {
      result.add(baseDir);
    }
    return result;
  }

  /**
   * Yields nothing unless support is enabled, include-path updating is on and DrupalUtil.isValid
   * accepts the settings. Otherwise the candidate subdirectories depend on the major version, and
   * addIfExist drops those that are missing or already covered by moduleRoots.
   */
  @NotNull
  private Collection<VirtualFile> getIncludeRoots(@NotNull DrupalDataService.State settings, @NotNull Collection<VirtualFile> moduleRoots) {
    if (settings.isEnabled() && settings.isUpdateIncludePath() && DrupalUtil.isValid(settings)) {
      DrupalVersion version = DrupalVersion.getFromNumber(settings.getVersion());
      // Validation is expected to guarantee a known version and an existing Drupal path; these
      // assertions only log when that does not hold.
      LOG.assertTrue(version != null);
      List<VirtualFile> result = new ArrayList<>();
      // refreshAndFind is used so that a Drupal directory created since the last file-system
      // refresh is still found.
      VirtualFile drupalRoot = LocalFileSystem.getInstance().refreshAndFindFileByPath(settings.getDrupalPath());
      LOG.assertTrue(drupalRoot != null);
      switch (version) {
        case EIGHT:
        case NINE:
          addIfExist(drupalRoot, result, moduleRoots, "core");
          addIfExist(drupalRoot, result, moduleRoots, "modules");
          addIfExist(drupalRoot, result, moduleRoots, "sites", "all", "modules");
          addIfExist(drupalRoot, result, moduleRoots, "sites", "all", "libraries");
          addIfExist(drupalRoot, result, moduleRoots, "libraries");
          addIfExist(drupalRoot, result, moduleRoots, "vendor");
          break;
        case SEVEN:
        case SIX:
          addIfExist(drupalRoot, result, moduleRoots, "includes");
          addIfExist(drupalRoot, result, moduleRoots, "modules");
          addIfExist(drupalRoot, result, moduleRoots, "sites", "all", "modules");
          break;
        default:
          throw new IllegalStateException("Unknown drupal version: " + version);
      }
      return result;
    }
    return Collections.emptyList();
  }

  /**
   * Adds the highest directories under root/relativePath that neither equal, contain nor lie
   * inside any of moduleRoots. The walk starts at the target itself. A directory equal to a module
   * root is skipped with its subtree, one related to a root by nesting is descended into without
   * being added, and any other is added. Example: with Drupal at /opt/drupal and a content root
   * /opt/drupal/modules/custom, modules is descended into, modules/custom is skipped, and
   * modules/contrib is added whole.
   */
  private static void addIfExist(VirtualFile root, List<? super VirtualFile> collector,
                                 @NotNull final Collection<? extends VirtualFile> moduleRoots, @NonNls String... relativePath) {
    VirtualFile target = VfsUtil.findRelativeFile(root, relativePath);
    if (target != null && target.isDirectory()) {
      VfsUtilCore.visitChildrenRecursively(target, new VirtualFileVisitor<Void>() {
        @NotNull
        @Override
        public Result visitFileEx(@NotNull VirtualFile file) {
          if (!file.isDirectory()) {
            return CONTINUE;
          }
          if (moduleRoots.contains(file)) {
            return SKIP_CHILDREN;
          }
          boolean isAncestor = false;
          for (VirtualFile moduleRoot : moduleRoots) {
            if (VfsUtilCore.isAncestor(file, moduleRoot, false) || VfsUtilCore.isAncestor(moduleRoot, file, false)) {
              isAncestor = true;
              break;
            }
          }
          if (isAncestor) {
            return CONTINUE;
          }
          // Skipping the children keeps nested directories out, since the added directory already
          // covers them.
          collector.add(file);
          return SKIP_CHILDREN;
        }
      });
    }
  }

  /**
   * Builds an HTML message with removed paths, then added paths, one per line under a localized
   * heading, and leaves out a heading whose list is empty.
   */
  private void reportResult(final Project project, @NotNull final List<@NlsSafe String> removedPaths,
                            @NotNull final List<@NlsSafe String> addedPaths) {
    HtmlBuilder message = new HtmlBuilder()
      .append(message("drupal.include.paths.changed.popup"))
      .append(HtmlChunk.br());
    if (!removedPaths.isEmpty()) {
      message.append(message("drupal.removed.with.colon")).append(HtmlChunk.br());
      for (@NlsSafe String path : removedPaths) {
        message.append(path).append(HtmlChunk.br());
      }
    }
    if (!addedPaths.isEmpty()) {
      message.append(message("drupal.added.with.colon")).append(HtmlChunk.br());
      for (@NlsSafe String path : addedPaths) {
        message.append(path).append(HtmlChunk.br());
      }
    }

    // The View action opens the PHP project settings and expires the notification.
    Function<Notification, AnAction> viewAction = (notification) -> new DumbAwareAction(message("action.view.text")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        PhpUiUtil.editConfigurable(project, new PhpProjectConfigurable(project));
        notification.expire();
      }
    };
    DrupalUtil.notifyGlobally(project, message("plugin.title"), message.wrapWith("html").toString(),
                              NotificationType.INFORMATION, viewAction);
  }

  /**
   * Inner rather than static so run can call reportResult. run removes entries from myRootsToAdd,
   * so it must be given its own list; refreshIncludePaths passes freshly built ArrayLists.
   */
  private final class IncludePathApplier implements Runnable {

    private final Project myProject;
    private final Collection<? extends VirtualFile> myRootsToAdd;
    private final Collection<? extends VirtualFile> myRootsToErase;

    private IncludePathApplier(Project project,
                               Collection<? extends VirtualFile> rootsToAdd,
                               Collection<? extends VirtualFile> rootsToErase) {
      myProject = project;
      myRootsToAdd = rootsToAdd;
      myRootsToErase = rootsToErase;
    }

    /**
     * Rebuilds the include path in its existing order, dropping entries found in myRootsToErase.
     * Entries whose path no longer resolves to a file are kept unchanged, since they cannot match
     * either collection.
     */
    @Override
    public void run() {
      final PhpIncludePathManager facade = PhpIncludePathManager.getInstance(myProject);
      List<String> includePaths = facade.getIncludePath();
      List<String> newIncludePaths = new ArrayList<>(includePaths.size() + myRootsToAdd.size());
      List<String> removedPathsReport = new ArrayList<>(myRootsToErase.size());
      List<String> addedPathsReport = new ArrayList<>(myRootsToErase.size());
      LocalFileSystem fileSystem = LocalFileSystem.getInstance();
      for (final String path : includePaths) {
        VirtualFile file = fileSystem.findFileByPath(path);
        if (file != null && myRootsToErase.contains(file)) {
          removedPathsReport.add(path);
          // this path should be removed and it won't be added, since we need to skip it
          continue;
        }
        newIncludePaths.add(path);
        if (file != null) {
          // already present in the include path, no need to add it again
          myRootsToAdd.remove(file);
        }
      }
      // Only roots that the loop above did not find already present remain here. They are appended
      // after all kept entries and reported as added, so the first loop must finish before this
      // one starts.
      for (VirtualFile file : myRootsToAdd) {
        String path = file.getPath();
        newIncludePaths.add(path);
        addedPathsReport.add(path);
      }
      // The notification is shown even when both report lists are empty, as happens when every
      // root to add was already present.
      facade.setIncludePath(newIncludePaths);
      reportResult(myProject, removedPathsReport, addedPathsReport);
    }
  }
}
