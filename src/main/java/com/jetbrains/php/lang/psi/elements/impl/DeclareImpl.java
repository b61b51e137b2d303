/*
 * Reads the directives of a PHP declare statement. getDirectivesNames collects the first child of
 * each declare-directive child, which is the directive's name. getStrictTypesDirective then finds
 * the name whose text is strict_types, ignoring case, and returns its parent, the whole directive,
 * or null if there is none.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Declare;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeclareImpl extends StatementImpl implements Declare {

  public DeclareImpl(ASTNode node) {
    super(node);
  }

  public static @Nullable PsiElement getStrictTypesDirective(@NotNull Declare declare) {
    PsiElement name = ContainerUtil.find(getDirectivesNames(declare), directive -> "strict_types".equalsIgnoreCase(directive.getText()));
    return name != null ? name.getParent() : null;
  }

  public static @NotNull List<@NotNull PsiElement> getDirectivesNames(@NotNull Declare declare) {
    return ContainerUtil.map(PhpPsiUtil.getChildren(declare, element -> PhpPsiUtil.isOfType(element, PhpElementTypes.DECLARE_DIRECTIVE)),
                             PsiElement::getFirstChild);
  }
}
