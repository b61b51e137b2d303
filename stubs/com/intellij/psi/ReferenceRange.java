// Stand-in for the IDE platform's ReferenceRange: the text ranges a reference covers.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

public final class ReferenceRange {
  private ReferenceRange() { }

  public static @NotNull List<TextRange> getRanges(@NotNull PsiReference reference) {
    // Always a single range here, while the platform gives every range of a MultiRangeReference.
    return Collections.singletonList(reference.getRangeInElement());
  }

  public static @NotNull List<TextRange> getAbsoluteRanges(@NotNull PsiReference reference) {
    int start = reference.getElement().getTextRange().getStartOffset();
    return Collections.singletonList(reference.getRangeInElement().shiftRight(start));
  }

  public static boolean containsOffsetInElement(@NotNull PsiReference reference, int offset) {
    for (TextRange range : getRanges(reference)) {
      if (range.containsOffset(offset)) return true;
    }
    return false;
  }
}
