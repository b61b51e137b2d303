/*
 * Compound assignment node that reuses the assignment base class and sends visitors to
 * visitPhpSelfAssignmentExpression. Its operator is the first child whose token type is in the
 * assignment-operator set tsASGN_OPS.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SelfAssignmentExpressionImpl extends AssignmentExpressionImpl implements SelfAssignmentExpression {
    public SelfAssignmentExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpSelfAssignmentExpression(this);
    }

    @Override
    @Nullable
    public PsiElement getOperation() {
        // Returns null when no child matches the operator set.
        return findChildByType(PhpTokenTypes.tsASGN_OPS);
    }

    @Nullable
    @Override
    public IElementType getOperationType() {
        PsiElement ch = findChildByType(PhpTokenTypes.tsASGN_OPS);
        // PsiUtilCore.getElementType accepts null, so a missing operator gives a null type instead
        // of an exception.
        return PsiUtilCore.getElementType(ch);
    }
}
