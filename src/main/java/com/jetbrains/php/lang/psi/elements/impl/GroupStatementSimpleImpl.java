/*
 * AST-backed form of a group statement, built from an existing node instead of lazily parsed text;
 * it reports children through the same PhpPsiElementImpl helper and sends PHP visitors to
 * visitPhpGroupStatement.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class GroupStatementSimpleImpl extends StatementImpl implements GroupStatement {

    public GroupStatementSimpleImpl(ASTNode astNode) {
        super(astNode);
    }
    
    @Override
    public PsiElement @NotNull [] getChildren() {
        return PhpPsiElementImpl.getChildren(this);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor visitor) {
        visitor.visitPhpGroupStatement(this);
    }
}
