// Stand-in for the IDE platform's GlobalSearchScope: a set of files of a project, given by a test on each file.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope implements com.intellij.openapi.vfs.VirtualFileFilter {
  public static final GlobalSearchScope EMPTY_SCOPE = new GlobalSearchScope(null) {
    @Override
    public boolean contains(@NotNull VirtualFile file) { return false; }
  };

  private final Project myProject;

  protected GlobalSearchScope(@Nullable Project project) { myProject = project; }

  protected GlobalSearchScope() { this(null); }

  public @Nullable Project getProject() { return myProject; }

  public boolean isSearchInModuleContent(@NotNull Object aModule) { return true; }

  public boolean isSearchInLibraries() { return true; }

  /** Orders two files by preference: positive when file1 comes first. */
  public int compare(@NotNull VirtualFile file1, @NotNull VirtualFile file2) { return 0; }

  public boolean accept(VirtualFile file) { return contains(file); }

  private static GlobalSearchScope of(@Nullable Project project, @NotNull String name, @NotNull Predicate<VirtualFile> test) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(@NotNull VirtualFile file) { return test.test(file); }

      @Override
      public @NotNull String getDisplayName() { return name; }
    };
  }

  @Override
  public @NotNull GlobalSearchScope intersectWith(@NotNull SearchScope scope2) {
    return of(myProject != null ? myProject : scope2 instanceof GlobalSearchScope ? ((GlobalSearchScope)scope2).getProject() : null,
              getDisplayName() + " and " + scope2.getDisplayName(), file -> contains(file) && scope2.contains(file));
  }

  @Override
  public @NotNull GlobalSearchScope union(@NotNull SearchScope scope) {
    return of(myProject != null ? myProject : scope instanceof GlobalSearchScope ? ((GlobalSearchScope)scope).getProject() : null,
              getDisplayName() + " or " + scope.getDisplayName(), file -> contains(file) || scope.contains(file));
  }

  public @NotNull GlobalSearchScope uniteWith(@NotNull GlobalSearchScope scope) { return union(scope); }

  /** Every file: the project's and any other (libraries and files opened from outside). */
  public static @NotNull GlobalSearchScope allScope(@NotNull Project project) {
    // This stub takes every file, while the platform's all-scope holds only project and library
    // files.
    return of(project, "All Places", file -> true);
  }

  public static @NotNull GlobalSearchScope everythingScope(@NotNull Project project) { return allScope(project); }

  /** The files under the project's folder. */
  public static @NotNull GlobalSearchScope projectScope(@NotNull Project project) {
    // This stub counts any file under the project's base path, while the platform uses the content
    // roots of the project's modules.
    return of(project, "Project Files", file -> isUnder(project, file));
  }

  static boolean isUnder(@NotNull Project project, @NotNull VirtualFile file) {
    String base = project.getBasePath();
    if (base == null) return false;
    String path = file.getPath();
    return path.equals(base) || path.startsWith(base.endsWith("/") ? base : base + "/");
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull PsiFile psiFile) {
    VirtualFile virtualFile = psiFile.getVirtualFile();
    return of(psiFile.getProject(), psiFile.getName(), file -> file.equals(virtualFile));
  }

  public static @NotNull GlobalSearchScope fileScope(@NotNull Project project, @Nullable VirtualFile virtualFile) {
    return of(project, virtualFile == null ? "" : virtualFile.getName(), file -> file.equals(virtualFile));
  }

  public static @NotNull GlobalSearchScope filesScope(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    Set<VirtualFile> set = new HashSet<>(files);
    return of(project, "Files", set::contains);
  }

  public static @NotNull GlobalSearchScope notScope(@NotNull GlobalSearchScope scope) {
    return of(scope.getProject(), "Not " + scope.getDisplayName(), file -> !scope.contains(file));
  }

  public static @NotNull GlobalSearchScope getScopeRestrictedByFileTypes(@NotNull GlobalSearchScope scope, FileType @NotNull ... fileTypes) {
    List<FileType> types = List.of(fileTypes);
    return of(scope.getProject(), scope.getDisplayName(),
              file -> scope.contains(file) && types.contains(FileTypeManager.getInstance().getFileTypeByFile(file)));
  }
}
