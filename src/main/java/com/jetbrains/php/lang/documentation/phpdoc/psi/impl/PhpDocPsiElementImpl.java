/*
 * Abstract base for AST-backed PHPDoc elements. It exposes getName as a CharSequence and builds a
 * debug string that includes the name.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.psi.elements.impl.PhpASTElementImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

import org.jetbrains.annotations.NotNull;

public abstract class PhpDocPsiElementImpl extends PhpASTElementImpl implements PhpDocPsiElement {
  public PhpDocPsiElementImpl(ASTNode node) {
    super(node);
  }

  public @NotNull CharSequence getNameCS() {
    String name = getName();
    return name;
  }

  @Override
  public String toString() {
    // The debug text pairs this element with its name through the shared PhpPsiElementImpl
    // formatter.
    return PhpPsiElementImpl.toStringWithValue(this, getName());
  }
}
