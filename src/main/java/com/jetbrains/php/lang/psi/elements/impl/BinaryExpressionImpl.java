/*
 * PSI node for a PHP binary expression. The left operand is the raw first child, and the right
 * operand is the last child only when it is a PhpPsiElement. The operator is the child token found
 * in the binary-operator token set. Its element type is computed on first use and cached in
 * myOperationType, and subtreeChanged clears that cache so a changed operator is read again.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BinaryExpressionImpl extends PhpExpressionImpl implements BinaryExpression {

    public BinaryExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public PsiElement getLeftOperand() {
        return getFirstChild();
    }

    @Override
    @Nullable
    public PsiElement getRightOperand() {
        PsiElement lastChild = getLastChild();

        // A last child that is not a PhpPsiElement, such as a bare token, gives null rather than
        // that element.
        return lastChild instanceof PhpPsiElement ? lastChild : null;
    }

    @Override
    public PsiElement getOperation() {
        return findChildByType(PhpTokenTypes.tsBINARY_OPS);
    }

    @Override
    public IElementType getOperationType() {
        if (myOperationType == null) {
            PsiElement el = getOperation();
            // PsiUtilCore.getElementType returns null for a null element. So when no operator is
            // found the cache stays null and is recomputed on every call.
            myOperationType = PsiUtilCore.getElementType(el);
        }
        return myOperationType;
    }

    private IElementType myOperationType;


    @Override
    public void subtreeChanged() {
        // Without this reset, the cached type would still describe an operator that an edit has
        // replaced.
        myOperationType = null;
        super.subtreeChanged();
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpBinaryExpression(this);
    }
}
