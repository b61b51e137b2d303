/*
 * PSI element for the parameter of a Blade directive. It takes its directive kind from the
 * enclosing directive, and it finds its raw text by scanning its own child nodes for the parameter
 * content token.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Easier way to examine Blade directive parameters.
 */
public class BladeDirectiveParameterPsiImpl extends BladeTranslatableElement implements BladePsiDirectiveParameter {
    public BladeDirectiveParameterPsiImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @Nullable
    public IElementType getDirectiveElementType() {
        PsiElement parent = getParent();
        // Gives null when the parent is not a BladePsiDirective, so toString can print "null".
        if (parent instanceof BladePsiDirective) {
            return ((BladePsiDirective) parent).getDirectiveElementType();
        }
        return null;
    }

    @Override
    @Nullable
    public String getParameterText() {
        // Walk the child AST nodes looking for the parameter content token
        for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
            if (child.getElementType() == BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT) {
                // The first content token found is returned; without one the result is null.
                return child.getText();
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "BladeDirectiveParameter (" + getDirectiveElementType() + ")";
    }
}
