/*
 * Wraps a Smarty tag attribute node: getName reads a leading name-equals pair from the node's
 * children, and getValue returns the ATTRIBUTE_VALUE child, which may be absent.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartyAttribute extends SmartyCompositeElement
{
    public SmartyAttribute(@NotNull ASTNode node) {
        super(node);
    }

    @NotNull
    @Override
    public String getName() {
        PsiElement psiChild = getFirstChild();

        if (psiChild == null) {
            return "";
        }

        // Collects the children in order with whitespace dropped, so that "file = x" and "file=x"
        // both yield IDENTIFIER then EQ as the first two entries.
        List<PsiElement> result = new ArrayList<PsiElement>();

        while (psiChild != null) {
            if (psiChild instanceof PsiWhiteSpace == false) {
                result.add(psiChild);
            }
            psiChild = psiChild.getNextSibling();
        }

        // A name is returned only for the IDENTIFIER-then-EQ form; a bare value with no name, or
        // fewer than two non-whitespace children, gives the empty string.
        if (result.size() >= 2) {
            ASTNode firstChild  = result.get(0).getNode();
            ASTNode secondChild = result.get(1).getNode();

            if (
                firstChild  != null && firstChild.getElementType()  == SmartyTokenTypes.IDENTIFIER &&
                secondChild != null && secondChild.getElementType() == SmartyTokenTypes.EQ
            ) {
                String text = firstChild.getText();
                return (text != null) ? text : "";
            }
        }

        return "";
    }

    @Nullable
    public PsiElement getValue()
    {
        return findChildByType(SmartyCompositeElementTypes.ATTRIBUTE_VALUE);
    }
}
