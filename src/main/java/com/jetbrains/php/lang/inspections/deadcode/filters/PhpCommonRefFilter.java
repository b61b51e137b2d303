/*
 * Base of the dead-code filters: an element is accepted when its problem count is positive, and
 * subclasses change only how that count is computed. The default count is 1 for an element whose
 * owner is not a PhpRefElement, and otherwise 1 minus the owner's count. That makes the result
 * alternate with nesting depth. Parameters count only when promoted to fields.
 */
package com.jetbrains.php.lang.inspections.deadcode.filters;

import com.intellij.codeInspection.reference.RefEntity;
import com.intellij.openapi.util.Condition;
import com.jetbrains.php.lang.inspections.reference.PhpRefFilter;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefClass;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefConstant;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefElement;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefField;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefFunction;
import com.jetbrains.php.lang.inspections.reference.elements.PhpRefParameter;

import org.jetbrains.annotations.NotNull;

public abstract class PhpCommonRefFilter implements PhpRefFilter<PhpRefElement> {
  /**
   * True only for functions, classes, fields and constants, so parameters and any other element
   * kinds fail it.
   */
  @NotNull
  public static final Condition<PhpRefElement> IS_ELEMENT_ALLOWED =
    (refElement) -> refElement instanceof PhpRefFunction || refElement instanceof PhpRefClass || refElement instanceof PhpRefField ||
                    refElement instanceof PhpRefConstant;


  @Override
  public int getElementProblemCount(@NotNull PhpRefElement refElement) {
    if (refElement instanceof PhpRefParameter && !((PhpRefParameter)refElement).isPromotedField()) {
      // only promoted parameters are counted on their own
      return 0;
    }

    RefEntity refOwner = refElement.getOwner();
    if (!(refOwner instanceof PhpRefElement)) {
      return 1;
    }
    // The recursive call goes to any override, so the owner's count follows the subclass rule.
    // With the default rule, a top-level owner gives 1, its child 1 - 1 = 0, and a grandchild 1 -
    // 0 = 1.
    return 1 - getElementProblemCount((PhpRefElement)refOwner);
  }

  @Override
  public boolean accepts(@NotNull PhpRefElement refElement) {
    // Zero and the negative sentinel that subclasses may return both reject the element.
    return getElementProblemCount(refElement) > 0;
  }
}
