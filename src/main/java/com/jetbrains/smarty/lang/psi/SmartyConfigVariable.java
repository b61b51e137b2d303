/*
 * Named element for a config variable declaration, whose name SmartyConfigReference compares
 * against reference text when resolving and completing.
 */
package com.jetbrains.smarty.lang.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.smarty.lang.SmartyTokenTypes;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SmartyConfigVariable extends SmartyCompositeElement implements PsiNamedElement
{
    public SmartyConfigVariable(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
        throw new IncorrectOperationException("Not supported yet");
    }

    @NotNull
    @Override
    public String getName() {
        PsiElement id = getFirstChild();

        if (id == null) {
            return "";
        }

        ASTNode node = id.getNode();
        // The name is taken only when the very first child is an IDENTIFIER; if the node starts
        // with whitespace or another token, the name is the empty string and no non-empty
        // reference text matches it.
        if (node != null && node.getElementType() == SmartyTokenTypes.IDENTIFIER) {
            String text = node.getText();
            return text;
        }

        return "";
    }
}
