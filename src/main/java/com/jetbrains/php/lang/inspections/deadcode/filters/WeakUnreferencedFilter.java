/*
 * Settles the parent's undecided elements with a caller-based rule. An element counts as a problem
 * when it has no suspicious callers or is flagged suspicious-recursive. It also counts when it is
 * a file with incoming references, or when any caller suits the inspection as an entry point.
 * Otherwise it counts zero.
 */
package com.jetbrains.php.lang.inspections.deadcode.filters;

import com.intellij.codeInspection.ex.GlobalInspectionContextImpl;
import com.intellij.codeInspection.reference.RefElement;
import com.intellij.codeInspection.reference.RefElementImpl;
import com.intellij.codeInspection.reference.RefFile;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElementImpl;

import org.jetbrains.annotations.NotNull;

public class WeakUnreferencedFilter extends PhpUnreferencedFilter {
  public WeakUnreferencedFilter(@NotNull PhpUnusedDeclarationInspection tool, @NotNull GlobalInspectionContextImpl context) {
    super(tool, context);
  }

  @Override
  public int getElementProblemCount(@NotNull PhpRefElement refElement) {
    int problemCount = super.getElementProblemCount(refElement);
    if (problemCount > -1) return problemCount;

    // Returns 1 if the element has no suspicious callers, or if it reports itself
    // suspicious-recursive.
    if (!((RefElementImpl)refElement).hasSuspiciousCallers() || ((PhpRefElementImpl)refElement).isSuspiciousRecursive()) return 1;

    if (!refElement.getInReferences().isEmpty() && refElement instanceof RefFile) return 1;

    for (RefElement element : refElement.getInReferences()) {
      // The constructor takes a PhpUnusedDeclarationInspection, so this cast matches the stored
      // tool. One caller suited for an entry point is enough to report.
      if (((PhpUnusedDeclarationInspection)myTool).isSuitedForEntryPoint(element)) {
        return 1;
      }
    }

    return 0;
  }
}
