/*
 * Builds and tests search scopes for PHP reference analysis. getReferencesSearchScopeOutOf turns
 * an analysis scope into its complement within the project, keeps only PHP files not under the IDE
 * home path, and freezes the result as a fixed set of project content files. containsProjectScope
 * decides, by scope type, whether an analysis scope covers every PHP file of the project. It does
 * so by module membership, a base-directory path match or a file-by-file walk.
 */
package com.jetbrains.php.lang.inspections.reference.util;

import com.google.common.base.Predicates;
import com.intellij.analysis.AnalysisScope;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileFilter;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpFileType;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpRefScopeUtil {
  // Project PHP files lying outside the given analysis scope
  @NotNull
  public static GlobalSearchScope getReferencesSearchScopeOutOf(@NotNull AnalysisScope analysisScopeToFilter) {
    SearchScope searchScopeToFilter = ReadAction.compute(analysisScopeToFilter::toSearchScope);

    final Project project = analysisScopeToFilter.getProject();
    // Only the project part of the analysis scope is complemented; e.g. analysing directory src
    // gives everything except the project files under src.
    final GlobalSearchScope globalScopeToFilter = GlobalSearchScopeUtil.toGlobalSearchScope(searchScopeToFilter, project)
      .intersectWith(GlobalSearchScope.projectScope(project));
    GlobalSearchScope referencesSearchScope = getReferencesSearchScope(GlobalSearchScope.notScope(globalScopeToFilter));

    // Turning the lazy scope into a files scope walks project content only, so files outside
    // content never appear even though notScope alone would accept them.
    return GlobalSearchScope.filesScope(project, getFilesFromTheScope(project, referencesSearchScope));
  }

  @NotNull
  public static Collection<VirtualFile> getFilesFromTheScope(@NotNull Project project, @NotNull GlobalSearchScope searchScope) {
    CommonProcessors.CollectUniquesProcessor<VirtualFile> processor = new CommonProcessors.CollectUniquesProcessor<>();
    // The scope serves as the file filter for the content walk, and the collecting processor drops
    // duplicates.
    ProjectFileIndex.getInstance(project).iterateContent(processor::process, searchScope);
    return processor.getResults();
  }

  @NotNull
  public static GlobalSearchScope getReferencesSearchScope(@NotNull GlobalSearchScope scope) {
    // A file passes only if it is in scope, has the PHP file type and does not lie under the IDE
    // home path.
    return filterBuiltInLibraries(restrictByRefFileTypes(scope));
  }

  @NotNull
  private static GlobalSearchScope filterBuiltInLibraries(@NotNull GlobalSearchScope globalSearchScope) {
    return new DelegatingGlobalSearchScope(globalSearchScope) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return super.contains(file) && !isByBuiltInLibrary(file);
      }
    };
  }

  @NotNull
  private static GlobalSearchScope restrictByRefFileTypes(@NotNull GlobalSearchScope scope) {
    return GlobalSearchScope.getScopeRestrictedByFileTypes(scope, PhpFileType.INSTANCE);
  }

  private static boolean hasAnotherRoots(@NotNull Project project, @NotNull String rootPath) {
    // True as soon as any content root path differs from the base path; a project with no content
    // roots yields false.
    return StreamEx.of(ProjectRootManager.getInstance(project).getContentRoots())
      .map(VirtualFile::getPath)
      .anyMatch(Predicates.not(rootPath::equals));
  }

  private static boolean containsAllDirectories(@NotNull Project project, @NotNull AnalysisScope analysisScope) {
    final String basePath = project.getBasePath();
    // A null base path or an extra root rules out the path shortcut, so the DIRECTORY case falls
    // back to checking files one by one.
    if (basePath == null || hasAnotherRoots(project, basePath)) {
      return false;
    }
    final VirtualFile vDirectory = PsiUtilCore.getVirtualFile(analysisScope.getElement());
    // Holds only when the analysed directory is exactly the project base directory, not a
    // subdirectory of it.
    return vDirectory != null && basePath.equals(vDirectory.getPath());
  }

  protected static boolean containsAllModules(@NotNull Project project, @NotNull AnalysisScope analysisScope) {
    List<Module> existingModules = ContainerUtil.newArrayList(ModuleManager.getInstance(project).getModules());
    // With no modules, all() is vacuously true.
    return ContainerUtil.all(existingModules, analysisScope::containsModule);
  }

  private static boolean containsAllFiles(@NotNull Project project, @NotNull AnalysisScope scope) {
    VirtualFileFilter phpFileFilter = restrictByRefFileTypes(GlobalSearchScope.projectScope(project));
    // iterateContent stops and returns false at the first project PHP content file the scope does
    // not contain, so true means every such file is inside.
    return ProjectRootManager.getInstance(project).getFileIndex().iterateContent(scope::contains, phpFileFilter);
  }

  public static boolean containsProjectScope(@NotNull Project project, @NotNull AnalysisScope scope) {
    // FILE, CUSTOM and VIRTUAL_FILES are checked file by file; e.g. a custom scope missing one
    // project PHP file gives false.
    switch (scope.getScopeType()) {
      case AnalysisScope.PROJECT:
        return true;

      case AnalysisScope.MODULE:
      case AnalysisScope.MODULES:
        return containsAllModules(project, scope);

      case AnalysisScope.DIRECTORY:
        // The cheap path comparison is tried before the full content walk.
        return containsAllDirectories(project, scope) || containsAllFiles(project, scope);

      case AnalysisScope.FILE:
      case AnalysisScope.CUSTOM:
      case AnalysisScope.VIRTUAL_FILES:
        return containsAllFiles(project, scope);
    }

    // Any other scope type is treated as not covering the project.
    return false;
  }

  public static boolean isByBuiltInLibrary(@NotNull VirtualFile virtualFile) {
    // Strict check: a file counts as built-in only if it lies below the IDE home path, not if it
    // is the home directory itself.
    return FileUtil.isAncestor(PathManager.getHomePath(), virtualFile.getPath(), true);
  }
}
