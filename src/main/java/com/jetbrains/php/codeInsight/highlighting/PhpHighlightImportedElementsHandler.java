/*
 * When the caret is on a namespace `use` keyword, this handler highlights the keyword and every
 * element in the file that refers to an alias declared in the same use list. getTargets finds the
 * use list from the keyword, gathers the references to each declaration's alias, and returns the
 * referring elements. selectTargets passes them all through, and computeUsages records the keyword
 * and each target as read occurrences through the base class.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.util.Consumer;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightImportedElementsHandler extends PhpHighlightUsagesHandlerBase<PsiElement> {
  private final PsiElement myTarget;

  public PhpHighlightImportedElementsHandler(@NotNull Editor editor, @NotNull PsiFile file, @NotNull PsiElement target) {
    super(editor, file);
    myTarget = target;
  }

  @NotNull
  @Override
  public List<PsiElement> getTargets() {
    // If the keyword is not inside a use list, there are no targets, so computeUsages highlights
    // only the keyword itself.
    PhpUseList useList = PhpUseImpl.getUseList(myTarget);
    if (useList == null) {
      return Collections.emptyList();
    }

    return StreamEx.of(useList.getDeclarations())
      .flatCollection(PhpCodeInsightUtil::collectReferencesToAlias)
      .map(PsiReference::getElement)
      .collect(Collectors.toList());
  }

  @Override
  protected void selectTargets(@NotNull List<? extends PsiElement> targets,
                               @NotNull Consumer<? super List<? extends PsiElement>> selectionConsumer) {
    // The user is never asked to pick a subset; every collected reference is highlighted.
    selectionConsumer.consume(targets);
  }

  @Override
  public void computeUsages(@NotNull List<? extends PsiElement> targets) {
    // The keyword is added first so that it is highlighted even when no alias is used anywhere.
    addOccurrence(myTarget);
    targets.forEach(this::addOccurrence);
  }

  @Nullable
  @Override
  public String getFeatureId() {
    return null;
  }
}
