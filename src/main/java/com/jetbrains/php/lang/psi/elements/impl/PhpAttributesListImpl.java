/*
 * Holds a group of attributes and exposes the child attributes of that group. PHP visitors reach
 * it through their dedicated attribute-list visit method.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PhpAttributesListImpl extends PhpPsiElementImpl implements PhpAttributesList {
  public PhpAttributesListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull Collection<@NotNull PhpAttribute> getAttributes() {
    // Keeps only the children that are PhpAttribute instances and ignores any other child node.
    List<PhpAttribute> children = PhpPsiUtil.getChildren(this, PhpAttribute.class::isInstance);
    return children;
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpAttributesList(this);
  }
}
