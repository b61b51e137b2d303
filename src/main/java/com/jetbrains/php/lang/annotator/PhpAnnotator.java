/*
 * Runs a PhpAnnotatorVisitor over each element to report highlighting through the holder, skipping
 * elements that PhpParameterBasedTypeProvider treats as meta. For PHP files it also asks the
 * platform to highlight parent elements.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInsight.daemon.impl.HighlightRangeExtension;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;

import org.jetbrains.annotations.NotNull;

public class PhpAnnotator implements Annotator, HighlightRangeExtension {

  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    if (PhpParameterBasedTypeProvider.isMeta(element)) {
      return;
    }
    element.accept(new PhpAnnotatorVisitor(holder));
  }

  @Override
  public boolean isForceHighlightParents(@NotNull PsiFile file) {
    return file instanceof PhpFile;
  }
}
