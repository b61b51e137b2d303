/*
 * Suppresses problem highlighting for PHP files lying outside source roots. Files of every other
 * type are always highlighted.
 */
package com.jetbrains.php;

import com.intellij.codeInsight.daemon.ProblemHighlightFilter;
import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.PhpFileType;

import org.jetbrains.annotations.NotNull;

public class PhpProblemHighlightFilter extends ProblemHighlightFilter {

  @Override
  public boolean shouldHighlight(@NotNull PsiFile psiFile) {
    return psiFile.getFileType() != PhpFileType.INSTANCE ||
           (!ProjectRootsUtil.isOutsideSourceRoot(psiFile));
  }
}
