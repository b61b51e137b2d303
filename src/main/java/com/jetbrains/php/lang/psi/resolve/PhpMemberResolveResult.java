/*
 * Carries a resolved PHP member together with a flag saying whether it was found through a
 * subclass, and returns the element as a PhpNamedElement.
 */
package com.jetbrains.php.lang.psi.resolve;

import com.intellij.psi.PsiElementResolveResult;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import org.jetbrains.annotations.NotNull;

public class PhpMemberResolveResult extends PsiElementResolveResult {
  private final boolean myFromSubclass;

  public PhpMemberResolveResult(@NotNull PhpNamedElement element, final boolean fromSubclass) {
    super(element);
    myFromSubclass = fromSubclass;
  }

  public boolean isFromSubclass() {
    return myFromSubclass;
  }

  @NotNull
  public PhpNamedElement getElement() {
    // The constructor only accepts a PhpNamedElement, so this cast matches the element passed to
    // it.
    return (PhpNamedElement)super.getElement();
  }
}
