/*
 * Attribute name element whose name is the text of its first IDENTIFIER child, or the empty string
 * when it has none.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NotNull;

public class SmartyAttributeName extends SmartyCompositeElement
{
    public SmartyAttributeName(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public String getName() {
        PsiElement element = findChildByType(SmartyTokenTypes.IDENTIFIER);
        return (element != null) ? element.getText() : "";
    }
}
