package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * A variable or a member of one, as "foo" and "foo.bar" in "{$foo.bar}"; named by its last name.
 */
public class SmartyReference extends SmartyCompositeElement {
  public SmartyReference(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    ASTNode last = null;
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == SmartyTokenTypes.IDENTIFIER) last = child;
    }
    return last == null ? null : last.getText();
  }

  /** The reference this one is a member of, as "foo" for "foo.bar", or null. */
  public SmartyReference getQualifier() {
    return getFirstChild() instanceof SmartyReference ? (SmartyReference)getFirstChild() : null;
  }
}
