/*
 * Element type for Smarty composite nodes that builds a plain CompositeElement for the AST and, by
 * default, a generic SmartyCompositeElement as its PSI; subclasses override createPsiElement to
 * choose a more specific PSI class.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.smarty.SmartyLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SmartyCompositeElementType extends IElementType implements ICompositeElementType
{
    public SmartyCompositeElementType(@NotNull @NonNls String debugName) {
        super(debugName, SmartyLanguage.INSTANCE);
    }

    public PsiElement createPsiElement(ASTNode node) {
        return new SmartyCompositeElement(node);
    }

    @NotNull
    @Override
    public ASTNode createCompositeNode() {
        return new CompositeElement(this);
    }
}
