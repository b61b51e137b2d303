// Stand-in for the IDE platform's WordSelectioner: the first extend-selection step, the word at the caret in a leaf element.
package com.intellij.codeInsight.editorActions.wordSelection;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

public class WordSelectioner extends AbstractWordSelectioner {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    return e.getFirstChild() == null && !(e instanceof PsiWhiteSpace) && !(e instanceof PsiComment);
  }
}
