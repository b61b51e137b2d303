// Stand-in for the IDE platform's PsiEquivalenceUtil: whether two pieces of code have the same structure and tokens.
package com.intellij.codeInsight;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PsiEquivalenceUtil {
  private PsiEquivalenceUtil() { }

  public static boolean areElementsEquivalent(@NotNull PsiElement element1, @NotNull PsiElement element2) {
    return areElementsEquivalent(element1, element2, null, null, null, false);
  }

  /**
   * Same node types all the way down and, at the leaves, the same text (or, when given, leaves the
   * leaf comparator finds equal); where both hold a reference, a given reference comparator must find them equal. Whitespace never counts, comments only when asked, and children the
   * condition finds insignificant are skipped.
   */
  public static boolean areElementsEquivalent(@NotNull PsiElement element1, @NotNull PsiElement element2,
                                              @Nullable Comparator<? super com.intellij.psi.PsiReference> resolvedElementsComparator,
                                              @Nullable Comparator<? super PsiElement> leafElementsComparator,
                                              @Nullable Condition<? super PsiElement> isElementSignificantCondition,
                                              boolean areCommentsSignificant) {
    if (element1 == element2) return true;
    if (resolvedElementsComparator != null) {
      com.intellij.psi.PsiReference reference1 = element1.getReference();
      com.intellij.psi.PsiReference reference2 = element2.getReference();
      if (reference1 != null && reference2 != null && resolvedElementsComparator.compare(reference1, reference2) != 0) return false;
    }
    ASTNode node1 = element1.getNode();
    ASTNode node2 = element2.getNode();
    if (node1 == null || node2 == null) return element1.equals(element2);
    if (node1.getElementType() != node2.getElementType()) return false;
    List<PsiElement> children1 = significantChildren(element1, isElementSignificantCondition, areCommentsSignificant);
    List<PsiElement> children2 = significantChildren(element2, isElementSignificantCondition, areCommentsSignificant);
    if (children1.isEmpty() && children2.isEmpty()) {
      return leafElementsComparator != null ? leafElementsComparator.compare(element1, element2) == 0
                                            : element1.getText().equals(element2.getText());
    }
    if (children1.size() != children2.size()) return false;
    for (int i = 0; i < children1.size(); i++) {
      if (!areElementsEquivalent(children1.get(i), children2.get(i), resolvedElementsComparator, leafElementsComparator,
                                 isElementSignificantCondition, areCommentsSignificant)) {
        return false;
      }
    }
    return true;
  }

  /** Same structure and tokens; where both elements hold a reference, a given comparator must find the references equal. */
  public static boolean areElementsEquivalent(@NotNull PsiElement element1, @NotNull PsiElement element2,
                                              @Nullable Comparator<? super com.intellij.psi.PsiReference> referenceComparator,
                                              boolean areCommentsSignificant) {
    return areElementsEquivalent(element1, element2, referenceComparator, null, null, areCommentsSignificant);
  }

  /** The children that count for equivalence: no white space, comments only when significant, and those the condition keeps. */
  public static PsiElement @NotNull [] getFilteredChildren(@NotNull PsiElement element, @Nullable Condition<? super PsiElement> isElementSignificantCondition,
                                                           boolean areCommentsSignificant) {
    return significantChildren(element, isElementSignificantCondition, areCommentsSignificant).toArray(PsiElement.EMPTY_ARRAY);
  }

  private static @NotNull List<PsiElement> significantChildren(@NotNull PsiElement element, @Nullable Condition<? super PsiElement> condition,
                                                               boolean areCommentsSignificant) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiWhiteSpace) continue;
      if (child instanceof PsiComment && !areCommentsSignificant) continue;
      if (condition != null && !condition.value(child)) continue;
      result.add(child);
    }
    return result;
  }
}
