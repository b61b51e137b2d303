// Stand-in for the IDE platform's AnalysisScope: the files an analysis runs over (a project, a set of files).
package com.intellij.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AnalysisScope {
  public static final int PROJECT = 1;
  public static final int DIRECTORY = 2;
  public static final int FILE = 3;
  public static final int MODULE = 4;
  public static final int MODULES = 6;
  public static final int VIRTUAL_FILES = 7;
  public static final int CUSTOM = 8;

  private final Project myProject;
  private final int myType;
  private final Set<VirtualFile> myFiles;
  private PsiElement myElement;

  public AnalysisScope(@NotNull Project project) {
    myProject = project;
    myType = PROJECT;
    myFiles = null;
  }

  public AnalysisScope(@NotNull PsiFile file) {
    this(file.getProject(), java.util.List.of(file.getVirtualFile()));
    myElement = file;
  }

  public AnalysisScope(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    myProject = project;
    myType = files.size() == 1 ? FILE : VIRTUAL_FILES;
    myFiles = new LinkedHashSet<>(files);
  }

  public @NotNull Project getProject() { return myProject; }

  public int getScopeType() { return myType; }

  /**
   * A project scope here holds every file, unlike the platform's, which holds only the project's
   * content.
   */
  public boolean contains(@NotNull VirtualFile file) { return myFiles == null || myFiles.contains(file); }

  public boolean contains(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null && (myFiles == null || (file.getVirtualFile() != null && contains(file.getVirtualFile())));
  }

  public @Nullable Set<VirtualFile> getFiles() { return myFiles; }

  /** The element the scope was made for (a directory or a file), or null for a project or a set of files. */
  public @Nullable PsiElement getElement() { return myElement; }

  /** Whether the scope covers the whole module: only a project scope does here, as the stand-in projects have one module. */
  public boolean containsModule(@NotNull com.intellij.openapi.module.Module module) { return myType == PROJECT; }

  /** The scope as a search scope: the project, or its files. */
  public @NotNull com.intellij.psi.search.SearchScope toSearchScope() {
    return myFiles == null ? com.intellij.psi.search.GlobalSearchScope.projectScope(myProject)
                           : com.intellij.psi.search.GlobalSearchScope.filesScope(myProject, myFiles);
  }

  public @NotNull String getDisplayName() { return myType == PROJECT ? "Project '" + myProject.getName() + "'" : myFiles.size() + " file(s)"; }
}
