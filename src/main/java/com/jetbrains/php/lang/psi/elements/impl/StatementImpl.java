/*
 * Base statement node that wraps its AST node and sends visitors to visitPhpStatement; the
 * statement classes with arguments extend it and keep this dispatch.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class StatementImpl extends PhpASTElementImpl implements Statement {
    public StatementImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpStatement(this);
    }
}
