/*
 * Base PSI wrapper for Smarty composite nodes: it reports the Smarty language, narrows getNode to
 * non-null, and prints the element type's debug name, such as ATTRIBUTE, from toString.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.jetbrains.smarty.SmartyLanguage;

import org.jetbrains.annotations.NotNull;

public class SmartyCompositeElement extends ASTWrapperPsiElement
{
    public SmartyCompositeElement(@NotNull ASTNode node) {
        super(node);
    }

    @NotNull
    @Override
    public Language getLanguage() {
        return SmartyLanguage.INSTANCE;
    }

    @NotNull
    @Override
    public ASTNode getNode() {
        return super.getNode();
    }

    @Override
    public String toString() {
        return getNode().getElementType().toString();
    }
}
