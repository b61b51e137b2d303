/*
 * Represents a goto label declaration and dispatches visitors to their label hook. Renaming parses
 * the new name followed by ":" as a fresh label and splices that label's name node into this tree.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpGotoLabelImpl extends PhpNamedElementImpl implements PhpGotoLabel {

    public PhpGotoLabelImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpGotoLabel(this);
    }

    @Override
    public PsiElement setName(final @NonNls @NotNull String name) throws IncorrectOperationException {
        final ASTNode nameNode = getNameNode();
        if (nameNode != null && !name.equals(getName())) {
            // The rename applies only when the name node is an identifier token; otherwise the
            // tree is left unchanged and this is still returned.
            if (nameNode.getElementType() == PhpTokenTypes.IDENTIFIER) {
                // For example, the name retry is parsed from the text retry: so the new node has
                // the exact shape of a label name.
                final PhpGotoLabel label = PhpPsiElementFactory.createFromText(getProject(), PhpGotoLabel.class, name + ":");
                assert label != null;
                final ASTNode node = label.getNameNode();
                assert node != null;

                nameNode.getTreeParent().replaceChild(nameNode, node);
            }

        }

        return this;
    }
}
