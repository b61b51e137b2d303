/*
 * PSI node for a throw statement, which wraps a throw expression and takes its thrown value from
 * it rather than from its own children.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpThrow;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpThrowImpl extends StatementWithArgumentImpl implements PhpThrow {
    public PhpThrowImpl(ASTNode node) {
        super(node);
    }

    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpThrow(this);
    }

    @Nullable
    public PsiElement getArgument() {
        PhpPsiElement psiChild = this.getFirstPsiChild();
        // The first PSI child must be the wrapped throw expression; with assertions enabled, any
        // other child fails here instead of at the cast.
        assert psiChild instanceof PhpThrowExpression;
        // Delegates, so this may be null when the inner expression has no operand.
        return ((PhpThrowExpression)psiChild).getArgument();
    }
}
