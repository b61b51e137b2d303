/*
 * Implements the array access PSI element over its AST node. The index is taken as the sibling
 * right after the first PSI child, visitors are sent to the array-access hook, references come
 * only from registered providers, and write access combines a local-write check with a
 * by-reference parameter check.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements {@link ArrayAccessExpression} PSI
 */
public class ArrayAccessExpressionImpl extends PhpExpressionImpl implements ArrayAccessExpression {
    public ArrayAccessExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public ArrayIndex getIndex() {
        // The first PSI child is the accessed value; only the sibling directly after it counts as
        // the index, so a missing or differently typed sibling yields null.
        PhpPsiElement first = getFirstPsiChild();
        if (first != null) {
            PhpPsiElement next = first.getNextPsiSibling();
            if (next instanceof ArrayIndex) {
                return (ArrayIndex) next;
            }
        }
        return null;
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor visitor) {
        visitor.visitPhpArrayAccessExpression(this);
    }

    @Override
    public PsiReference @NotNull [] getReferences() {
        // No references are built here; every one comes from the reference providers registered
        // for this element.
        PsiReference[] result = ReferenceProvidersRegistry.getReferencesFromProviders(this);
        return result;
    }

    @Override
    public boolean isWriteAccess() {
        // Counts as a write when the access is a local write target or when it is passed as a
        // by-reference argument.
        return VariableImpl.isLocalWriteAccess(this) || PhpCodeInsightUtil.isPassByRefParameter(this, true);
    }
}
