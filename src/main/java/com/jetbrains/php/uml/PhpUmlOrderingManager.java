/*
 * Offers three orderings for the items inside nodes: as in source, alphabetical, and by
 * visibility. Each has a fixed id, a localized label and a comparator, and the array is built once
 * and shared by every call to getItemOrderings.
 */
package com.jetbrains.php.uml;

import com.intellij.diagram.AbstractDiagramItemOrderingManager;
import com.intellij.diagram.DiagramItemOrdering;
import com.intellij.psi.PsiNamedElement;
import com.intellij.uml.utils.DiagramBundle;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class PhpUmlOrderingManager extends AbstractDiagramItemOrderingManager {
  /**
   * The source-order comparator treats every pair as equal and so adds no order of its own. The
   * alphabetical one casts each item to PsiNamedElement and compares names. The visibility one
   * maps both items to visibility levels and compares them with the visibility manager's
   * comparator.
   */
  private static final DiagramItemOrdering @NotNull [] OUR_ORDERINGS = {
    new DiagramItemOrdering(
      "as in source code",
      DiagramBundle.messagePointer("ordering.as.in.source.code"),
      (t1, t2) -> 0),
    new DiagramItemOrdering(
      "alphabetically",
      DiagramBundle.messagePointer("ordering.alphabetically"),
      Comparator.comparing(item -> ((PsiNamedElement) item).getName())),
    new DiagramItemOrdering(
      "by visibility",
      DiagramBundle.messagePointer("ordering.by.visibility"),
      (t1, t2) -> PhpUmlVisibilityManager.COMPARATOR.compare(PhpUmlVisibilityManager.doGetVisibilityLevel(t1), PhpUmlVisibilityManager.doGetVisibilityLevel(t2)))
  };

  @Override
  public DiagramItemOrdering @NotNull [] getItemOrderings() {
    return OUR_ORDERINGS;
  }
}
