/*
 * PSI node for a PHP print expression. Its argument is its first PHP PSI child, and its type is
 * fixed as int, whatever the argument is.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.PhpPrintExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpPrintExpressionImpl extends PhpASTElementImpl implements PhpPrintExpression{

    public PhpPrintExpressionImpl(ASTNode astNode) {
        super(astNode);
    }

    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpPrint(this);
    }

    public PhpPsiElement getArgument() {
        return getFirstPsiChild();
    }

    public @NotNull PhpType getType() {
        // The int type is returned without looking at the argument.
        return PhpType.INT;
    }
}
