/*
 * Represents the default arm of a match expression; it only adds the PhpDefaultMatchArm type on
 * top of PhpMatchArmImpl.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;

public class PhpDefaultMatchArmImpl extends PhpMatchArmImpl implements PhpDefaultMatchArm {
  public PhpDefaultMatchArmImpl(ASTNode node) {
    super(node);
  }
}
