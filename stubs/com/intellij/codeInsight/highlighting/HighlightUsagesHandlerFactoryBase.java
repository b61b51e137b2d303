// Stand-in for the IDE platform's HighlightUsagesHandlerFactoryBase: a usage highlighter factory given the element at the caret.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HighlightUsagesHandlerFactoryBase implements HighlightUsagesHandlerFactory {
  @Override
  public final @Nullable HighlightUsagesHandlerBase<?> createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement target = file.findElementAt(offset);
    if (target == null && offset > 0) target = file.findElementAt(offset - 1);
    if (target == null) return null;
    return createHighlightUsagesHandler(editor, file, target);
  }

  public abstract @Nullable HighlightUsagesHandlerBase<?> createHighlightUsagesHandler(@NotNull Editor editor, @NotNull PsiFile file,
                                                                                      @NotNull PsiElement target);
}
