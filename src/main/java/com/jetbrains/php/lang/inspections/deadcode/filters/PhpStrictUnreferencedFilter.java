/*
 * Settles the parent's undecided result strictly: any incoming reference clears the element, and
 * an element with none counts as one problem.
 */
package com.jetbrains.php.lang.inspections.deadcode.filters;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.jetbrains.php.lang.inspections.deadcode.PhpUnusedDeclarationInspection;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;

import org.jetbrains.annotations.NotNull;

public class PhpStrictUnreferencedFilter extends PhpUnreferencedFilter {
  public PhpStrictUnreferencedFilter(@NotNull PhpUnusedDeclarationInspection tool, @NotNull GlobalInspectionContext context) {
    super(tool, context);
  }

  @Override
  public int getElementProblemCount(@NotNull PhpRefElement refElement) {
    int problemCount = super.getElementProblemCount(refElement);
    // The parent returns 0 or 1 when it has decided and -1 when it leaves the choice to a
    // subclass.
    if (problemCount > -1) {
      return problemCount;
    }
    return refElement.isReferenced() ? 0 : 1;
  }
}
