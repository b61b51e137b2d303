/*
 * Concatenation expression whose references depend on a constant found by descending through first
 * children. If that constant is __DIR__, the whole concatenation is resolved as a file path.
 * Otherwise references come from the registered reference providers.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConcatenationExpressionImpl extends BinaryExpressionImpl implements ConcatenationExpression {
    public ConcatenationExpressionImpl(ASTNode astNode) {
        super(astNode);
    }

    @NotNull
    @Override
    public PsiReference[] getReferences() {
        PhpPsiElement referenceExpression = getChildConstantReference();
        // concatenations starting with __DIR__ are resolved as file paths
        if (referenceExpression != null && "__DIR__".equals(referenceExpression.getName())) {
            PsiReference[] references = PhpFilePathUtils.getReferences(this, this);
            return references;
        }

        PsiReference[] references = ReferenceProvidersRegistry.getReferencesFromProviders(this);
        return references;
    }

    @Nullable
    private PhpPsiElement getChildConstantReference() {
        PhpPsiElement childElement = getFirstPsiChild();
        // Only the first-child chain is followed, which reaches the leftmost operand even when
        // concatenations are nested. A constant anywhere else, or a chain that ends before
        // reaching one, gives null.
        while (childElement != null && !(childElement instanceof ConstantReference)) {
            childElement = childElement.getFirstPsiChild();
        }
        return childElement;
    }
}
