/*
 * Represents the top-level code of one script file, keyed by its path. Its source position is
 * built from that path with line -1. It renders only the file name, with an include icon.
 * findElement resolves the path through the locator and returns the matching PSI file.
 */
package com.jetbrains.php.profiler.model.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpIcons;
import com.jetbrains.php.profiler.ProfilerUtil;
import com.jetbrains.php.profiler.model.ProfilerFileLocator;

import org.jetbrains.annotations.NotNull;

public class MainFunctionCallable extends CallableImpl {
  @NotNull private final String myFilePath;

  public MainFunctionCallable(@NotNull String filePath) {
    super(ProfilerSourcePositionData.createSourcePosition(filePath, -1));
    myFilePath = filePath;
  }

  @Override
  public void computePresentation(@NotNull SimpleColoredComponent coloredComponent) {
    // Only the last path component is shown; the full path stays in the search key and the id.
    String fileName = PathUtil.getFileName(myFilePath);
    coloredComponent.append(fileName, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
    coloredComponent.setIcon(PhpIcons.INCLUDE);
  }

  @Override
  @NotNull
  public String getSearchKey() {
    return myFilePath;
  }

  @Override
  public PsiElement findElement(@NotNull Project project, @NotNull ProfilerFileLocator locator) {
    // getLocalFile may return null, and that value is passed to findPsiFile as is.
    VirtualFile file = locator.getLocalFile(myFilePath);
    return ProfilerUtil.findPsiFile(project, file);
  }

  @Override
  public String toString() {
    return getSearchKey();
  }

  @Override
  public String getId() {
    // Keyed by file path, so main callables from different files get distinct ids.
    return "#M#" + myFilePath;
  }
}
