/*
 * Type declaration node of a function parameter. Its doc tag comes from the enclosing
 * ParameterImpl, and visitors are sent to visitPhpParameterTypeDeclaration.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.elements.PhpParameterType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterTypeImpl extends PhpTypeDeclarationImpl implements PhpParameterType {

  public PhpParameterTypeImpl(ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public PhpDocTag getDocTag() {
    // Takes the nearest ParameterImpl ancestor. If the declaration sits outside any parameter,
    // there is no tag to return.
    ParameterImpl param = PsiTreeUtil.getParentOfType(this, ParameterImpl.class);
    if (param == null) {
      return null;
    }

    return param.getDocTag();
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpParameterTypeDeclaration(this);
  }
}
