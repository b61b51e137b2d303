/*
 * Models the extends clause of a class or interface and returns the ClassReference children it
 * names, in source order.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExtendsListImpl extends PhpASTElementImpl implements ExtendsList {
  public ExtendsListImpl(ASTNode node) {
    super(node);
  }

  public @NotNull List<ClassReference> getReferenceElements() {
    return PhpPsiUtil.getChildren(this, ClassReference.INSTANCEOF);
  }

}
