/*
 * A string part whose PSI element is built on demand by a supplier, while its class and element
 * type are fixed at construction. Callers can therefore check a part's kind without creating the
 * element. Each getElement call runs the supplier again, and nothing is cached between calls.
 */
package com.jetbrains.php.lang.intentions.strings.converters;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class PhpLazyStringPartDescriptor implements PhpStringPartDescriptor {
  private final Supplier<? extends PsiElement> mySupplier;
  private final Class<? extends PsiElement> myElementClass;
  private final IElementType myElementType;

  public PhpLazyStringPartDescriptor(Supplier<? extends PsiElement> elementSupplier,
                                     Class<? extends PsiElement> elementClass,
                                     IElementType elementType) {
    mySupplier = elementSupplier;
    myElementClass = elementClass;
    myElementType = elementType;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return mySupplier.get();
  }

  @NotNull
  @Override
  public Class<? extends PsiElement> getElementClass() {
    return myElementClass;
  }

  @NotNull
  @Override
  public IElementType getElementType() {
    return myElementType;
  }
}
