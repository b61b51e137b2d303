/*
 * PSI node for PHP's throw used as an expression, whose thrown value is its expression child.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpThrowExpressionImpl extends PhpExpressionImpl implements PhpThrowExpression {
    public PhpThrowExpressionImpl(ASTNode node) {
        super(node);
    }

    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpThrowExpression(this);
    }

    @Nullable
    public PhpExpression getArgument() {
        // Picks the child matching PhpExpression.INSTANCEOF, skipping the keyword token; null when
        // the throw has no operand.
        return PhpPsiUtil.getChildByCondition(this, PhpExpression.INSTANCEOF);
    }
}
