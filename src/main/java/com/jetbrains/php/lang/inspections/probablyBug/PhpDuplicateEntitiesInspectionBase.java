package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the inspections on entries of one container that repeat an earlier entry (switch cases with the same
 * body, match arms with the same result...): each entry whose checked part is equivalent to the one of an earlier
 * entry is reported once, against the first such entry.
 */
public abstract class PhpDuplicateEntitiesInspectionBase<C extends PsiElement, E extends PsiElement> extends PhpInspection {

  /** The entries of the container, in the order they are compared (an earlier entry is the original). */
  protected abstract @NotNull List<E> getElements(@NotNull C container);

  /** The part of the entry that is compared. */
  protected abstract @Nullable PsiElement getElementToCheckDuplication(@NotNull E element);

  protected abstract void registerDuplicatedEntry(@NotNull ProblemsHolder holder, E duplicatedEntry, E originalEntry);

  /** Whether the entry's compared part is one worth reporting. */
  protected boolean isApplicable(@NotNull PsiElement elementToCheck) {
    // By default every compared part is considered.
    return true;
  }

  protected void processDuplicateEntries(@NotNull C container, @NotNull ProblemsHolder holder) {
    List<E> elements = getElements(container);
    List<PsiElement> checked = new ArrayList<>(elements.size());
    for (E element : elements) {
      PsiElement toCheck = getElementToCheckDuplication(element);
      // Entries without a comparable part, or not applicable, are stored as null and never match.
      checked.add(toCheck != null && isApplicable(toCheck) ? toCheck : null);
    }
    // The first entry has nothing before it to duplicate.
    for (int i = 1; i < elements.size(); i++) {
      PsiElement current = checked.get(i);
      if (current == null) continue;
      // The earliest equivalent entry is the original. The break keeps each duplicate to one
      // report.
      for (int j = 0; j < i; j++) {
        PsiElement earlier = checked.get(j);
        if (earlier != null && PhpPsiUtil.areElementsEquivalent(earlier, current)) {
          registerDuplicatedEntry(holder, elements.get(i), elements.get(j));
          break;
        }
      }
    }
  }
}
