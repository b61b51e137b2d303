/*
 * Classifies PHP PSI elements for read/write access highlighting, where only elements implementing
 * RWAccess take part. An access counts as a write when the element reports write access, except
 * for a variable whose parent is a global statement. Reference access hands the reference's own
 * element to expression access, so both paths apply one rule.
 */
package com.jetbrains.php;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.Variable;

import org.jetbrains.annotations.NotNull;

public class PhpReadWriteAccessDetector extends ReadWriteAccessDetector {
  @Override
  public boolean isReadWriteAccessible(@NotNull PsiElement element) {
    return element instanceof RWAccess;
  }

  @Override
  public boolean isDeclarationWriteAccess(@NotNull PsiElement element) {
    return element instanceof RWAccess && ((RWAccess)element).isWriteAccess() &&
           // a variable listed in a 'global' statement is not a write
           !(element instanceof Variable && element.getParent() instanceof Global);
  }

  @NotNull
  @Override
  public Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference) {
    return getExpressionAccess(reference.getElement());
  }

  @NotNull
  @Override
  public Access getExpressionAccess(@NotNull PsiElement expression) {
    // Anything that is not a declaration write, including elements that are not RWAccess at all,
    // is reported as a read.
    return isDeclarationWriteAccess(expression) ? Access.Write : Access.Read;
  }
}
