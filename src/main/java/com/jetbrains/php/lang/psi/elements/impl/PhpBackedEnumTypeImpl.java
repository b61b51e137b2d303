/*
 * Backed-enum type declaration that reports no doc tag, overriding the inherited lookup so
 * getDocTag always returns null.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;

import org.jetbrains.annotations.Nullable;

public class PhpBackedEnumTypeImpl extends PhpTypeDeclarationImpl {
  public PhpBackedEnumTypeImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable PhpDocTag getDocTag() {
    return null;
  }
}
