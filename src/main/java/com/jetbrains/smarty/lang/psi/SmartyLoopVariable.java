package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A variable that a loop defines, as "item" in "{foreach $items as $item}".
 */
public class SmartyLoopVariable extends SmartyCompositeElement implements PsiNamedElement {
  public SmartyLoopVariable(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    // This is "" when there is no identifier child.
    ASTNode name = getNode().findChildByType(SmartyTokenTypes.IDENTIFIER);
    return name == null ? "" : name.getText();
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    // Renaming is not supported, so any rename of a loop variable fails with this exception.
    throw new IncorrectOperationException("Not supported yet");
  }
}
