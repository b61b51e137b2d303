/*
 * Represents a PHP group statement as a lazily parsed PSI element. It is built from raw text with
 * the GROUP_STATEMENT type, and its children exist only once the platform parses that text on
 * first access. PHP visitors are sent to visitPhpGroupStatement. The navigation methods pass raw
 * tree neighbours to PhpPsiElementImpl helpers, so callers get PHP elements back.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupStatementImpl extends LazyParseablePsiElement implements GroupStatement {

    public GroupStatementImpl(CharSequence buffer) {
        super(PhpElementTypes.GROUP_STATEMENT, buffer);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Generic platform visitors have no group-statement callback, so they fall back to
        // visitElement.
        if (visitor instanceof PhpElementVisitor) {
            ((PhpElementVisitor) visitor).visitPhpGroupStatement(this);
        } else {
            visitor.visitElement(this);
        }
    }

    @Override
    @Nullable
    public PhpPsiElement getFirstPsiChild() {
        return PhpPsiElementImpl.findNextPhpPsiElement(getFirstChild());
    }

    @Override
    @Nullable
    public PhpPsiElement getNextPsiSibling() {
        return PhpPsiElementImpl.findNextPhpPsiElement(getNextSibling());
    }

    @Override
    @Nullable
    public PhpPsiElement getPrevPsiSibling() {
        return PhpPsiElementImpl.findPrevPhpPsiElement(getPrevSibling());
    }

    @Override
    public PsiElement @NotNull [] getChildren() {
        return PhpPsiElementImpl.getChildren(this);
    }
}
