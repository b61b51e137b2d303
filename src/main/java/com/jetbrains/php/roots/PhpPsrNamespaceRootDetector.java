/*
 * Finds directories that act as PSR-4 namespace roots by matching each PHP file's namespace
 * segments against its parent directory names, and registers them as source folders with a package
 * prefix. A scan starts at the root namespace in the PHP index and walks the namespace tree
 * depth-first; each declaring file that is not yet under a source root is checked through
 * tryToRegisterSourceRoot and detectPsrRoot. The resulting templates go to content entries either
 * through a project structure dialog, directly through a module's modifiable model, or from a
 * notification offered for a single file. Write access to root models happens inside write
 * actions, and the scan runs inside a read action.
 */
package com.jetbrains.php.roots;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ModuleAttachProcessor;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.intellij.webcore.resourceRoots.WebIdeProjectStructureWithSourceConfigurable;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaSourceRootProperties;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.java.JpsJavaExtensionService;

public class PhpPsrNamespaceRootDetector {
  /**
   * How many trailing namespace segments the directory walk in detectPsrRoot must match before a
   * directory is accepted; for a single-segment namespace the requirement drops to zero.
   */
  public static final int MIN_NAMESPACE_PREFIX = 1;

  /**
   * Recurses depth-first, building each fully qualified name as the parent name plus the child
   * name, so "\" plus "Foo" gives "\Foo", whose children are then looked up under "\Foo\".
   * processedDirectories and roots are shared across the whole recursion.
   */
  private static void processNamespaces(@NotNull final Project project,
                                        @NotNull final PhpIndex index,
                                        @NotNull final Collection<String> namespaceNames,
                                        @NotNull final Set<? super String> processedDirectories,
                                        @NotNull final String parentNamespaceName,
                                        @NotNull final Set<? super PhpSourceRootTemplate> roots) {

    for (String namespaceName : namespaceNames) {
      // The IDE's own helper namespace is skipped together with everything beneath it, because the
      // recursion below is never reached for it.
      if (PhpLangUtil.equalsClassNames("___PHPSTORM_HELPERS", namespaceName)) {
        continue;
      }
      String namespaceFqn = parentNamespaceName + namespaceName;

      final Collection<PhpNamespace> namespaces = index.getNamespacesByName(namespaceFqn);

      if (!namespaces.isEmpty()) {
        for (PhpNamespace phpNamespace : namespaces) {
          final PsiFile file = phpNamespace.getContainingFile();
          if (file.isValid() && file instanceof PhpFile) {
            // Files already inside a source root are left alone, so only unconfigured code
            // produces new roots.
            VirtualFile root = ProjectRootManager.getInstance(project).getFileIndex().getSourceRootForFile(file.getVirtualFile());
            if (root == null) {
              PsiDirectory directory = file.getContainingDirectory();
              final String url = directory.getVirtualFile().getUrl();
              // Keyed by directory URL, so only the first file found in each directory is
              // analysed; later files in the same directory are ignored even if they would give
              // another result.
              if (processedDirectories.add(url)) {
                tryToRegisterSourceRoot(project, (PhpFile)file, roots);
              }
            }
          }
        }
      }

      // Child lookups need a trailing separator on the parent name.
      if (!namespaceFqn.endsWith("\\")) {
        namespaceFqn += "\\";
      }
      final Collection<String> childNamespaces = index.getChildNamespacesByParentName(namespaceFqn);
      processNamespaces(project, index, childNamespaces, processedDirectories, namespaceFqn, roots);
    }
  }

  private static boolean tryToRegisterSourceRoot(@NotNull final Project project,
                                                 @NotNull final PhpFile file,
                                                 @NotNull final Set<? super PhpSourceRootTemplate> roots) {
    // Files declaring several namespaces, or none, are ambiguous and give no root.
    List<PhpNamespace> namespaces = PhpCodeInsightUtil.collectNamespaces(file);
    if (namespaces.size() == 1) {
      String fqn = namespaces.get(0).getFQN();
      if (StringUtil.isNotEmpty(fqn)) {
        PhpSourceRootTemplate root = detectPsrRoot(project, file, fqn);
        if (root != null) {
          roots.add(root);
          return true;
        }
      }
    }
    return false;
  }

  @Nullable
  private static PhpSourceRootTemplate detectPsrRoot(@NotNull final Project project,
                                                     @NotNull final PhpFile file,
                                                     @NotNull final String namespace) {
    // Walks upward from the file's directory, consuming namespace segments from the last one while
    // each directory name matches it (class-name comparison) and stays in project content.
    // Example: /p/src/Foo/Bar/X.php in Foo\Bar consumes Bar and Foo, ends at /p/src with index -1,
    // and gives root /p/src with an empty prefix; /p/lib/Bar/X.php stops at /p/lib with index 0
    // and gives prefix "Foo".
    List<String> namespaceNames = StringUtil.split(namespace, "\\");
    int index = namespaceNames.size() - 1;
    PsiDirectory prev = null;
    PsiDirectory dir = file.getContainingDirectory();

    final ProjectFileIndex fileIndex = ProjectRootManager.getInstance(project).getFileIndex();

    while (dir != null && index >= 0 && fileIndex.isInContent(dir.getVirtualFile())
           && PhpLangUtil.equalsClassNames(dir.getName(), namespaceNames.get(index))) {
      index--;
      prev = dir;
      dir = dir.getParentDirectory();
    }

    // If the walk ran past the top of the file system, the last matched directory becomes the
    // candidate.
    dir = dir == null ? prev  : dir;
    // With two or more segments at least one must have been consumed: for Foo\Bar, index must drop
    // below 1, so /p/lib/X.php, where nothing matched, gives no root. A single segment such as
    // "Foo" always passes, giving either its parent directory with no prefix or the file's own
    // directory with prefix "Foo".
    boolean isRoot = index < namespaceNames.size() - Math.min(MIN_NAMESPACE_PREFIX, namespaceNames.size() - 1);
    boolean inSources = dir != null && isRoot && fileIndex.isInContent(dir.getVirtualFile());
    if (inSources) {
      String prefix = index < 0 ? "" : StringUtil.join(namespaceNames.subList(0, index + 1), "\\");
      String path = dir.getVirtualFile().getPath();
      String fileName = PathUtil.getFileName(path);
      // A root directory named "test" or "tests" in any letter case is marked as a test root.
      boolean isTest = StringUtil.equalsIgnoreCase(fileName, "test") || StringUtil.equalsIgnoreCase(fileName, "tests");
      return PhpSourceRootTemplate.psr4(path, prefix, isTest);
    }
    return null;
  }

  /**
   * Adds the root to the first content entry of the primary module that contains or equals its
   * path; the model is committed even when no entry matched.
   */
  private static void addSourceRoot(@NotNull Project project, @NotNull PhpSourceRootTemplate root, @NotNull String prefix) {
    final Module module =  ModuleAttachProcessor.getPrimaryModule(project);
    if (module != null) {
      ApplicationManager.getApplication().runWriteAction(() -> {
        final ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
        final ContentEntry[] contentEntries = rootModel.getContentEntries();
        for (ContentEntry contentEntry : contentEntries) {
          VirtualFile file = contentEntry.getFile();
          if (file != null && FileUtil.isAncestor(file.getPath(), root.getSourcePath(), false)) {
            JavaSourceRootType rootType = root.isTest() ? JavaSourceRootType.TEST_SOURCE : JavaSourceRootType.SOURCE;
            JavaSourceRootProperties properties =
              JpsJavaExtensionService.getInstance().createSourceRootProperties(prefix);
            contentEntry.addSourceFolder(root.getSourceUrl(), rootType, properties);
            break;
          }
        }
        rootModel.commit();
      });
    }
  }

  /**
   * Each root goes into the first content entry, in array order, whose directory contains it;
   * matched roots are then removed from rootInfos so later entries, and later callers sharing the
   * collection, do not add them again. rootInfos must therefore be mutable.
   */
  public static void addSourceRoots(@NotNull final ModifiableRootModel model, @NotNull Collection<? extends PhpSourceRootTemplate> rootInfos) {
    ContentEntry[] contentEntries = model.getContentEntries();
    for (ContentEntry contentEntry : contentEntries) {
      VirtualFile file = contentEntry.getFile();
      if (file != null) {
        List<PhpSourceRootTemplate> added = new ArrayList<>();
        for (PhpSourceRootTemplate rootInfo : rootInfos) {
          if (FileUtil.isAncestor(file.getPath(), rootInfo.getSourcePath(), false)) {
            JavaSourceRootType rootType = rootInfo.isTest() ? JavaSourceRootType.TEST_SOURCE : JavaSourceRootType.SOURCE;
            JavaSourceRootProperties properties =
              JpsJavaExtensionService.getInstance().createSourceRootProperties(rootInfo.getPrefix());
            contentEntry.addSourceFolder(rootInfo.getSourceUrl(), rootType, properties);
            added.add(rootInfo);
          }
        }
        rootInfos.removeAll(added);
      }
    }
  }

  /**
   * Offers a notification for one file instead of changing roots directly; nothing happens for an
   * empty namespace or a file already under a source root.
   */
  public static void detectNewRootDirectory(@NotNull final Project project, @NotNull final PhpFile file, @Nullable final String namespace) {
    if (StringUtil.isEmpty(namespace)) {
      return;
    }
    final VirtualFile root = ProjectRootManager.getInstance(project).getFileIndex().getSourceRootForFile(file.getVirtualFile());
    if (root == null) {
      final PhpSourceRootTemplate newRoot = detectPsrRoot(project, file, namespace);
      if (newRoot != null) {
        final String pathToRoot = newRoot.getSourcePath();
        final String prefix = newRoot.getPrefix();
        // A prefix equal to the whole namespace means no directory level matched, with the root
        // being the file's own directory, so no suggestion is shown.
        if (StringUtil.equalsIgnoreCase(prefix, namespace)) {
          return;
        }
        // An empty prefix is presented as a PSR-0 root, any other prefix as PSR-4.
        String psrRoot = StringUtil.isEmpty(prefix) ? "PSR-0" : "PSR-4";
        String title = PhpBundle.message("actions.mark.directory.as.psr.0.root.title", psrRoot);
        String message = StringUtil.isEmpty(prefix)
                         ? PhpBundle.message("actions.mark.directory.as.psr.0.root", pathToRoot)
                         : PhpBundle.message("actions.mark.directory.as.psr.0.root.with.prefix", pathToRoot, prefix);
        String actionText = PhpBundle.message("actions.mark.directory.as.psr.0.root.mark.psr", psrRoot);
        // The root is added only when the user picks the action, which then expires the
        // notification so it cannot be applied twice.
        final NotificationAction action = new NotificationAction(actionText) {
          @Override
          public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
            addSourceRoot(project, newRoot, prefix);
            notification.expire();
          }
        };
        PhpPsrNamespaceNotifier.showNotification(project, title, message, action);
      }
    }
  }

  /**
   * Scans the whole project under a cancellable modal progress and returns false when no root was
   * found and true otherwise; cancellation throws ProcessCanceledException.
   */
  public static boolean detectNamespaceRoots(Project project) {
    final Set<PhpSourceRootTemplate> roots = new HashSet<>();
    Runnable runnable = () -> ApplicationManager.getApplication().runReadAction(() -> {
      PhpIndex index = PhpIndex.getInstance(project);
      Collection<String> namespaces = index.getChildNamespacesByParentName("\\");
      processNamespaces(project, index, namespaces, new THashSet<>(), "\\", roots);
    });

    final boolean complete = ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable, PhpBundle
                                                                                                  .message("actions.detect.namespace.roots.title"), true, project);
    if (!complete) {
      throw new ProcessCanceledException();
    }
    if (roots.isEmpty()) {
      return false;
    }

    final Module[] modules = ModuleManager.getInstance(project).getModules();
    for (Module module : modules) {
      final ContentEntry[] contentEntries = ModuleRootManager.getInstance(module).getContentEntries();
      if (contentEntries.length > 0) {
        // For each module whose content contains at least one found root, the project structure
        // dialog is opened and the roots are added to its model in the callback.
        roots.stream().
          filter((info) -> isInContent(contentEntries, info)).
          findAny().
          ifPresent(
            root -> {
              WebIdeProjectStructureWithSourceConfigurable configurable = new WebIdeProjectStructureWithSourceConfigurable(module);
              ShowSettingsUtil.getInstance().editConfigurable(project, configurable, () -> {
                addSourceRoots(configurable.getModifiableModel(), roots);
                configurable.repaint();
              });
            });

        // addSourceRoots empties the shared set as roots are placed, so once it is empty no
        // further modules need visiting.
        if (roots.isEmpty()) {
          return true;
        }
      }
    }
    return true;
  }

  /**
   * Removes every source folder from every content entry of the module and commits; modules
   * without content entries are left untouched.
   */
  public static void clearSourceRoots(@NotNull final Module module) {
    if (ModuleRootManager.getInstance(module).getContentEntries().length == 0) {
      return;
    }
    final ModifiableRootModel modifiableModel = ModuleRootManager.getInstance(module).getModifiableModel();
    for (ContentEntry entry : modifiableModel.getContentEntries()) {
      entry.clearSourceFolders();
    }
    ApplicationManager.getApplication().runWriteAction(() -> modifiableModel.commit());
  }

  /**
   * Modules are handled in their manager's order; because placed roots are removed from the
   * collection, an earlier module takes a root before any later one.
   */
  public static void addSourceRoots(@NotNull Project project, @NotNull Collection<? extends PhpSourceRootTemplate> roots) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      addSourceRoots(module, roots);
    }
  }

  public static void addSourceRoots(@NotNull Module module, @NotNull Collection<? extends PhpSourceRootTemplate> roots) {
    final ContentEntry[] contentEntries = ModuleRootManager.getInstance(module).getContentEntries();
    if (contentEntries.length == 0) {
      return;
    }
    final ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
    // Roots are added only if at least one lies inside this module's content, yet the model is
    // committed either way.
    roots.stream().filter((info) -> isInContent(contentEntries, info)).findAny().
      ifPresent((root) -> addSourceRoots(rootModel, roots));

    ApplicationManager.getApplication().runWriteAction(() -> rootModel.commit());
  }

  /**
   * A content entry counts when its directory equals or is an ancestor of the root path; entries
   * without a backing file are skipped.
   */
  private static boolean isInContent(ContentEntry @NotNull [] contentEntries, @NotNull PhpSourceRootTemplate info) {
    for (ContentEntry contentEntry : contentEntries) {
      VirtualFile file = contentEntry.getFile();
      if (file != null && FileUtil.isAncestor(file.getPath(), info.getSourcePath(), false)) {
        return true;
      }
    }
    return false;
  }
}
