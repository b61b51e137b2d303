// Stand-in for the IDE platform's PsiUsage (find usages API): a usage at a range of a PSI file.
package com.intellij.find.usages.api;

import com.intellij.model.Pointer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.suggested.UtilsKt;
import org.jetbrains.annotations.NotNull;

public interface PsiUsage extends Usage {
  @Override
  @NotNull Pointer<? extends PsiUsage> createPointer();

  @NotNull PsiFile getFile();

  /** The range in the file. */
  @NotNull TextRange getRange();

  /** A plain (non-declaration) usage of the element; the range is given as its callers do, relative to the element's parent. */
  static @NotNull PsiUsage textUsage(@NotNull PsiElement element, @NotNull TextRange rangeInElement) {
    return new TextUsage(element, rangeInElement);
  }

  final class TextUsage implements PsiUsage {
    private final PsiElement myElement;
    private final TextRange myRangeInElement;

    private TextUsage(@NotNull PsiElement element, @NotNull TextRange rangeInElement) {
      myElement = element;
      myRangeInElement = rangeInElement;
    }

    @Override
    public @NotNull Pointer<? extends PsiUsage> createPointer() {
      TextRange rangeInElement = myRangeInElement;
      return Pointer.delegatingPointer(UtilsKt.createSmartPointer(myElement), TextUsage.class,
                                       (PsiElement element) -> new TextUsage(element, rangeInElement));
    }

    @Override
    public @NotNull PsiFile getFile() { return myElement.getContainingFile(); }

    @Override
    public @NotNull TextRange getRange() {
      PsiElement parent = myElement.getParent();
      return myRangeInElement.shiftRight(parent == null ? 0 : parent.getTextRange().getStartOffset());
    }

    @Override
    public boolean getDeclaration() { return false; }
  }
}
