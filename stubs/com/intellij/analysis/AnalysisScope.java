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
  public static final int FILE = 3;
  public static final int VIRTUAL_FILES = 7;

  private final Project myProject;
  private final int myType;
  private final Set<VirtualFile> myFiles;

  public AnalysisScope(@NotNull Project project) {
    myProject = project;
    myType = PROJECT;
    myFiles = null;
  }

  public AnalysisScope(@NotNull PsiFile file) {
    this(file.getProject(), java.util.List.of(file.getVirtualFile()));
  }

  public AnalysisScope(@NotNull Project project, @NotNull Collection<? extends VirtualFile> files) {
    myProject = project;
    myType = files.size() == 1 ? FILE : VIRTUAL_FILES;
    myFiles = new LinkedHashSet<>(files);
  }

  public @NotNull Project getProject() { return myProject; }

  public int getScopeType() { return myType; }

  public boolean contains(@NotNull VirtualFile file) { return myFiles == null || myFiles.contains(file); }

  public boolean contains(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null && (myFiles == null || (file.getVirtualFile() != null && contains(file.getVirtualFile())));
  }

  public @Nullable Set<VirtualFile> getFiles() { return myFiles; }

  public @NotNull String getDisplayName() { return myType == PROJECT ? "Project '" + myProject.getName() + "'" : myFiles.size() + " file(s)"; }
}
