/*
 * Models a PHP if statement on top of ControlStatementImpl, exposing its body, its elseif branches
 * and its else branch by looking only at direct children. The body is the statement after the
 * condition, as found by the inherited getStatementAfterCondition.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IfImpl extends ControlStatementImpl implements If {

    public IfImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public Statement getStatement() {
        return getStatementAfterCondition();
    }

    @Override
    public ElseIf[] getElseIfBranches() {
        List<ElseIf> elseIfs = new ArrayList<>();
        // Only direct children are scanned, so nested ifs do not contribute; elseif branches come
        // back in child order, and an if without any yields an empty array, not null.
        for (PsiElement psi : this.getChildren()) {
            if (psi instanceof ElseIf) {
                elseIfs.add((ElseIf)psi);
            }
        }
        return elseIfs.toArray(new ElseIf[0]);
    }

    @Override
    public @Nullable Else getElseBranch() {
        // getChildOfType returns the first direct Else child, or null when the statement has no
        // else.
        return PsiTreeUtil.getChildOfType(this, Else.class);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof PhpElementVisitor) {
            ((PhpElementVisitor) visitor).visitPhpIf(this);
        } else {
            super.accept(visitor);
        }
    }
}
