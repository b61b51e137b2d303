// Stand-in for the IDE platform's PsiReferenceService: the references of an element, optionally only those covering an offset.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceService {
  private static final PsiReferenceService INSTANCE = new PsiReferenceService();

  public static @NotNull PsiReferenceService getService() { return INSTANCE; }

  /** The element's references; with an offset in the hints, only those whose range contains it. */
  public @NotNull List<PsiReference> getReferences(@NotNull PsiElement element, @NotNull Hints hints) {
    List<PsiReference> result = new ArrayList<>();
    for (PsiReference reference : element.getReferences()) {
      if (hints.offsetInElement != null) {
        TextRange range = reference.getRangeInElement();
        if (hints.offsetInElement < range.getStartOffset() || hints.offsetInElement > range.getEndOffset()) continue;
      }
      result.add(reference);
    }
    return result;
  }

  /** What the caller looks for: a target and an offset in the element. */
  public static class Hints {
    public static final Hints NO_HINTS = new Hints(null, null);

    public final @Nullable PsiElement target;
    public final @Nullable Integer offsetInElement;

    public Hints(@Nullable PsiElement target, @Nullable Integer offsetInElement) {
      this.target = target;
      this.offsetInElement = offsetInElement;
    }
  }
}
