/*
 * Wraps an existing PSI element as a string part, so getElement returns that same element, and the
 * class and type are read from it.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;

public class PhpStringPartDescriptorImpl implements PhpStringPartDescriptor {

  @NotNull
  private final PsiElement myElement;

  public PhpStringPartDescriptorImpl(@NotNull PsiElement element) {
    myElement = element;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  @Override
  public Class<? extends PsiElement> getElementClass() {
    // The runtime class of the wrapped element.
    return myElement.getClass();
  }

  @NotNull
  @Override
  public IElementType getElementType() {
    return PsiUtilCore.getElementType(myElement);
  }
}
