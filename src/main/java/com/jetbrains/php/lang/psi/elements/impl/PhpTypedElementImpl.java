/*
 * Base PSI implementation for PHP elements that carry a type. It passes both AST and stub
 * construction to the parent class and computes getType by delegating to PhpTypeInfo.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.stubs.PhpTypedStub;

import org.jetbrains.annotations.NotNull;

public abstract class PhpTypedElementImpl<T extends PhpTypedStub> extends PhpPsiElementImpl<T> implements PhpTypedElement {
  public PhpTypedElementImpl(final ASTNode node) {
    super(node);
  }

  protected PhpTypedElementImpl(final T stub, final @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @NotNull
  @Override
  public PhpType getType() {
    // Nothing is cached here, so each call asks PhpTypeInfo again with this element.
    final PhpType type = PhpTypeInfo.getType(this);
    return type;
  }
}
