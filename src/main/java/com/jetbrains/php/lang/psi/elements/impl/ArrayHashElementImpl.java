/*
 * Implements a key/value array entry by finding its key and value wrapper children by element type
 * and unwrapping each to its first PSI child.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ArrayHashElementImpl extends PhpExpressionImpl implements ArrayHashElement {
  public ArrayHashElementImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor visitor) {
    visitor.visitPhpArrayHashElement(this);
  }

  @Override
  @Nullable
  public PhpPsiElement getKey() {
    // Returns null when no key wrapper exists or the wrapper is not a PHP PSI element; otherwise
    // returns the expression inside it, for example the 'a' literal in 'a' => 1.
    PsiElement key = findChildByType(PhpElementTypes.ARRAY_KEY);
    return key instanceof PhpPsiElement ? ((PhpPsiElement) key).getFirstPsiChild(): null;
  }

  @Override
  @Nullable
  public PhpPsiElement getValue() {
    // The same unwrapping as getKey, applied to the value wrapper; for 'a' => 1 it yields the
    // literal 1.
    PsiElement value = findChildByType(PhpElementTypes.ARRAY_VALUE);
    return value instanceof PhpPsiElement ? ((PhpPsiElement) value).getFirstPsiChild(): null;
  }
}
