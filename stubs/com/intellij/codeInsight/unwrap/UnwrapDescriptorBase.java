// Stand-in for the IDE platform's UnwrapDescriptorBase: the unwrappers of a language and which of them apply around the caret.
package com.intellij.codeInsight.unwrap;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class UnwrapDescriptorBase {
  private Unwrapper[] myUnwrappers;

  public final Unwrapper @NotNull [] getUnwrappers() {
    if (myUnwrappers == null) myUnwrappers = createUnwrappers();
    return myUnwrappers;
  }

  protected abstract Unwrapper[] createUnwrappers();

  /** For each element around the caret, innermost first, the unwrappers that apply to it. */
  public @NotNull List<Pair<PsiElement, Unwrapper>> collectUnwrappers(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    List<Pair<PsiElement, Unwrapper>> result = new ArrayList<>();
    PsiElement e = file.findElementAt(editor.getCaretModel().getOffset());
    while (e != null && !(e instanceof PsiFile)) {
      for (Unwrapper unwrapper : getUnwrappers()) {
        if (unwrapper.isApplicableTo(e)) result.add(Pair.create(e, unwrapper));
      }
      e = e.getParent();
    }
    return result;
  }

  public boolean showOptionsDialog() {
    return true;
  }

  public boolean shouldTryToRestoreCaretPosition() {
    return true;
  }
}
