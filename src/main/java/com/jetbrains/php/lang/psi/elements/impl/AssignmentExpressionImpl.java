/*
 * PSI node for a PHP assignment. The target is the first PSI child. The assigned value is the
 * first later sibling that is a PhpExpression. Visitors are routed to the assignment-specific
 * visit method.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AssignmentExpressionImpl extends PhpExpressionImpl implements AssignmentExpression {

    public AssignmentExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public PhpPsiElement getVariable() {
        return getFirstPsiChild();
    }

    @Override
    @Nullable
    public PhpPsiElement getValue() {
        // The search starts after the target, so the operator and any siblings that are not
        // expressions are skipped. With no first child, or no expression after it, the loop runs
        // out and null is returned.
        PhpPsiElement variable = getFirstPsiChild();
        PhpPsiElement value = variable;
        while (value != null) {
            value = value.getNextPsiSibling();
            if (value instanceof PhpExpression) {
                break;
            }
        }
        return value;
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpAssignmentExpression(this);
    }
}
