/*
 * Creates run configurations for Rector and recognizes existing ones from an editor or
 * project-view context. Two kinds of context are handled. Selected directories or PHP files get
 * the nearest indexed Rector config, found by walking up from their common ancestor, together with
 * the selected paths. An element inside a Rector config file gets that file as config, with either
 * no paths (when the file sets paths itself), the content source roots, or the guessed project
 * directory. isConfigurationFromContext repeats these same decisions to decide whether a stored
 * configuration matches, so a change to one side must be mirrored in the other.
 */
package com.jetbrains.php.rector.run;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.rector.RectorConfigFilesIndex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RectorRunConfigurationProducer extends LazyRunConfigurationProducer<RectorRunConfiguration> {

  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    // Uses the first factory; RectorRunConfigurationType builds a one-element array on each call.
    return RectorRunConfigurationType.getInstance().getConfigurationFactories()[0];
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull RectorRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    PsiElement element = context.getPsiLocation();
    // A PhpFile location is taken by this selection branch even when that file is itself a Rector
    // config, because this check runs before isFromRectorConfigFile.
    if (element instanceof PsiDirectory || element instanceof PhpFile) {
      Collection<VirtualFile> selectedFiles = getSelectedVirtualFiles(context);

      List<String> paths = ContainerUtil.map(selectedFiles, VirtualFile::getPath);
      // No selected files or directories in the data context means there is nothing to process, so
      // the context is rejected.
      if (paths.isEmpty()) {
        return false;
      }

      // The search starts at the deepest item shared by all selections. For example, selecting
      // /p/src/A.php and /p/src/B.php starts at /p/src, and a config in /p is found one step up.
      VirtualFile commonAncestor = VfsUtil.getCommonAncestor(selectedFiles);
      VirtualFile rectorConfigFile = getNearestRectorConfig(context.getProject(), commonAncestor);

      if (rectorConfigFile == null) {
        return false;
      }

      configuration.getOptions().setRectorConfigPath(rectorConfigFile.getPath());
      configuration.getOptions().setPathsToProcess(paths);
      configuration.setGeneratedName();
      return true;
    }
    else if (RectorRunLineMarkerContributor.isFromRectorConfigFile(element)) {
      // The cast holds because isFromRectorConfigFile returns true only when the containing file
      // is a PhpFile.
      PhpFile rectorConfigFile = (PhpFile)element.getContainingFile();
      configuration.getOptions().setRectorConfigPath(rectorConfigFile.getVirtualFile().getPath());
      // When the config declares its own paths, an empty path list is stored;
      // isConfigurationFromContext treats empty settings plus configured paths as a match.
      if (hasConfiguredPaths(rectorConfigFile)) {
        configuration.getOptions().setPathsToProcess(Collections.emptyList());
      }
      else {
        // Without paths in the config, content source roots are preferred and the project
        // directory is the fallback.
        List<String> pathsToProcess = ContainerUtil.map(ProjectRootManager.getInstance(context.getProject()).getContentSourceRoots(),
                                                        VirtualFile::getPath);
        if (!pathsToProcess.isEmpty()) {
          configuration.getOptions().setPathsToProcess(pathsToProcess);
          configuration.setGeneratedName();
          return true;
        }
        // If no project directory can be guessed, only the config path is set, but the context is
        // still accepted.
        VirtualFile projectDir = ProjectUtil.guessProjectDir(element.getProject());
        if (projectDir != null) {
          configuration.getOptions().setPathsToProcess(Collections.singletonList(projectDir.getPath()));
          configuration.setGeneratedName();
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Returns the indexed config whose parent directory is fileOrDir or its closest ancestor. It
   * returns null when the start is null, the index is empty, or no ancestor holds a config. Keys
   * are directories, so for a file start the first lookup misses and the search effectively begins
   * at its parent.
   */
  private static @Nullable VirtualFile getNearestRectorConfig(@NotNull Project project, @Nullable VirtualFile fileOrDir) {
    if (fileOrDir == null) {
      return null;
    }
    Collection<VirtualFile> rectorConfigFiles = RectorConfigFilesIndex.getRectorConfigFiles(project);
    if (rectorConfigFiles.isEmpty()) {
      return null;
    }
    // Keys are config parent directories. Two configs in the same directory collide here; the first
    // one is kept.
    Map<VirtualFile, VirtualFile> rectorConfigDirMap = StreamEx.of(rectorConfigFiles).mapToEntry(VirtualFile::getParent, Function.identity())
      .toMap((first, second) -> first);

    // walk up from the given file towards the root, returning the first config found
    VirtualFile dir = fileOrDir;
    while (dir != null) {
      VirtualFile rectorConfig = rectorConfigDirMap.get(dir);
      if (rectorConfig != null) {
        return rectorConfig;
      }
      dir = dir.getParent();
    }
    return null;
  }

  /**
   * Keeps only file-system PSI items (files and directories) and maps them to virtual files. Other
   * selected elements are dropped, and missing data gives an empty list.
   */
  private static @NotNull Collection<VirtualFile> getSelectedVirtualFiles(@NotNull ConfigurationContext context) {
    PsiElement[] psiElements = PlatformCoreDataKeys.PSI_ELEMENT_ARRAY.getData(context.getDataContext());

    return psiElements == null ? Collections.emptyList()
                               : StreamEx.of(psiElements).select(PsiFileSystemItem.class).map(PsiFileSystemItem::getVirtualFile).toList();
  }

  /**
   * Recomputes what setupConfigurationFromContext would store and compares it with the saved
   * options. Paths are compared with FileUtil.comparePaths, so the platform's path comparison
   * rules apply.
   */
  @Override
  public boolean isConfigurationFromContext(@NotNull RectorRunConfiguration configuration, @NotNull ConfigurationContext context) {
    PsiElement element = context.getPsiLocation();
    List<String> pathsFromSettings = configuration.getOptions().getPathsToProcess();
    String rectorConfigPath = configuration.getOptions().getRectorConfigPath();
    if (element instanceof PsiDirectory || element instanceof PhpFile) {
      Collection<VirtualFile> selectedFiles = getSelectedVirtualFiles(context);
      List<String> pathsToProcess = ContainerUtil.map(selectedFiles, VirtualFile::getPath);

      VirtualFile commonAncestor = VfsUtil.getCommonAncestor(selectedFiles);
      VirtualFile rectorConfigFile = getNearestRectorConfig(context.getProject(), commonAncestor);
      // A match needs the same nearest config and the same set of paths, in any order.
      return rectorConfigFile != null && FileUtil.comparePaths(rectorConfigFile.getPath(), rectorConfigPath) == 0 &&
             areSamePaths(pathsFromSettings, pathsToProcess);
    }
    else if (RectorRunLineMarkerContributor.isFromRectorConfigFile(element)) {
      PhpFile rectorConfigFile = (PhpFile)element.getContainingFile();
      // A null stored config path skips this check. The stored path is normalized to forward
      // slashes, matching VirtualFile paths.
      if (rectorConfigPath != null &&
          FileUtil.comparePaths(rectorConfigFile.getVirtualFile().getPath(), FileUtil.toSystemIndependentName(rectorConfigPath)) != 0) {
        return false;
      }
      if (pathsFromSettings.isEmpty() && hasConfiguredPaths(rectorConfigFile)) {
        return true;
      }
      // Past this point, empty stored paths cannot match, because setup stores roots or the
      // project directory whenever it finds them.
      if (pathsFromSettings.isEmpty()) {
        return false;
      }
      List<String> sourceRootPaths = ContainerUtil.map(ProjectRootManager.getInstance(context.getProject()).getContentSourceRoots(),
                                                       VirtualFile::getPath);
      if (!sourceRootPaths.isEmpty()) {
        if (areSamePaths(sourceRootPaths, pathsFromSettings)) {
          return true;
        }
      }
      // Reached when there are no source roots or they differ from the stored paths; the project
      // directory is then compared with the single stored path.
      VirtualFile projectDir = ProjectUtil.guessProjectDir(element.getProject());
      if (projectDir != null) {
        return FileUtil.comparePaths(projectDir.getPath(), ContainerUtil.getOnlyItem(pathsFromSettings)) == 0;
      }
    }
    return false;
  }

  /**
   * Compares paths without regard to order: sizes must be equal and each selected path must equal
   * some stored path. Duplicates are not counted, so selected ["/p/a", "/p/a"] matches stored
   * ["/p/a", "/p/b"].
   */
  private static boolean areSamePaths(@NotNull List<String> pathFromSettings, @NotNull List<String> pathsFromSelectedFiles) {
    if (pathFromSettings.size() != pathsFromSelectedFiles.size()) {
      return false;
    }
    return ContainerUtil.all(pathsFromSelectedFiles, pathFromSelection -> {
      return ContainerUtil.exists(pathFromSettings, pathFromSettings1 -> {
        return FileUtil.comparePaths(pathFromSelection, pathFromSettings1) == 0;
      });
    });
  }

  // processing stops (returns false) as soon as a paths configuration call is found
  private static boolean hasConfiguredPaths(@NotNull PhpFile rectorConfig) {
    return
      !PsiTreeUtil.processElements(rectorConfig, MethodReference.class,
                                   methodReference -> {
                                     String methodName = methodReference.getName();
                                     PhpExpression reference = methodReference.getClassReference();
                                     // PHP method names are case-insensitive, hence
                                     // equalsIgnoreCase. The call only counts when its receiver's
                                     // type is a Rector configuration type; a null receiver never
                                     // counts.
                                     if ("paths".equalsIgnoreCase(methodName)) {
                                       return reference == null ||
                                              !RectorRunLineMarkerContributor.isRectorConfigurationType(rectorConfig.getProject(),
                                                                                                        reference.getType());
                                     }
                                     // Also counts set(X::PATHS, ...) calls: the first argument
                                     // must be a class constant reference named exactly PATHS, and
                                     // the receiver is not checked.
                                     if ("set".equalsIgnoreCase(methodName)) {
                                       PsiElement firstParameter = methodReference.getParameter(0);
                                       return !(firstParameter instanceof ClassConstantReference) ||
                                              !"PATHS".equals(((ClassConstantReference)firstParameter).getName());
                                     }
                                     return true;
                                   });
  }
}
