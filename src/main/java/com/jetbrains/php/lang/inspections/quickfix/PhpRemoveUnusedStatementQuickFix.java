/*
 * Removes declarations that an inspection reported as unused, widening the removal when a field or
 * constant stands alone. `getElementToRemove` first finds the enclosing named element. A field or
 * constant with no sibling of the same kind is removed together with its parent. Otherwise the
 * `condition` lookup from the base class applies. `applyFix` gets its elements through the
 * inherited `getElementsToRemove`. For each one it reads the doc comment first, then removes the
 * element with the fitting delivery token, then calls `updatePhpDoc` on the comment it saved.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoveUnusedStatementQuickFix extends PhpRemoveStatementQuickFix {

  public PhpRemoveUnusedStatementQuickFix(@NotNull String name, @NotNull Condition<PsiElement> condition, @Nullable IElementType delivery) {
    super(name, condition, delivery);
  }

  @Override
  protected @Nullable PsiElement getElementToRemove(@Nullable PsiElement element) {
    // When no named element encloses the flagged element, the cast receives null and
    // `getExtraElementToRemove` returns null, so the `condition` lookup below decides.
    PsiElement extraElement = getExtraElementToRemove((PhpNamedElement)PhpPsiUtil.getParentByCondition(element, PhpNamedElement.INSTANCEOF));

    if (extraElement != null) {
      return extraElement;
    }
    return PhpPsiUtil.getParentByCondition(element, false, condition);
  }

  // a lone field or constant takes its whole declaration list with it
  protected @Nullable PsiElement getExtraElementToRemove(@Nullable PhpNamedElement element) {
    // Example: for `$a` in `public $a;` no `Field` sibling exists, so the parent is returned. In
    // `public $a, $b;` the sibling `$b` is found, null is returned and only the `condition` match
    // is removed.
    if (element instanceof Field && !hasAnySiblingByCondition(element, Field.INSTANCEOF) ||
        element instanceof Constant && !hasAnySiblingByCondition(element, Constant.INSTANCEOF)) {
      return element.getParent();
    }
    return null;
  }

  private static boolean hasAnySiblingByCondition(@NotNull PsiElement element, @NotNull Condition<PsiElement> condition) {
    // Both directions are searched because the element may be first, last or in the middle of its
    // list.
    return PhpPsiUtil.getPrevSiblingByCondition(element, condition) != null ||
           PhpPsiUtil.getNextSiblingByCondition(element, condition) != null;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    List<PsiElement> conditionElements = getElementsToRemove(descriptor.getPsiElement());

    if (conditionElements == null) {
      return;
    }

    for (PsiElement psiElement : conditionElements) {
      // The doc comment is taken before removal so it can still be passed to `updatePhpDoc`
      // afterwards.
      PhpDocComment comment = psiElement instanceof PhpNamedElement ? ((PhpNamedElement)psiElement).getDocComment() : null;
      // The comma is the delivery token only for fields and constants, which are declared
      // comma-separated; every other element gets null.
      PhpCodeEditUtil.removeStatementWithDelivery(
        psiElement,
        (psiElement instanceof Field || psiElement instanceof Constant) ? PhpTokenTypes.opCOMMA : null);
      if (comment != null) {
        updatePhpDoc(comment);
      }
    }
  }
}
