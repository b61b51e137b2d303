/*
 * A Twig `for` statement that can list the loop variables named in its first child before the `in`
 * keyword.
 */
package com.jetbrains.twig.elements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.twig.TwigTokenTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TwigForStatement extends TwigStatement {
    public TwigForStatement(@NotNull ASTNode node) {
        super(node);
    }

    @NotNull
    public Collection<TwigVariableReference> getItemVariables() {
        PsiElement forTag = getFirstChild();
        List<TwigVariableReference> variables = new ArrayList<>();
        // Walks the first child in tree order and collects variable references until `in` stops
        // the walk. So `for key, value in items` yields key and value, but not items.
        PsiTreeUtil.processElements(forTag, e -> {

            if (e instanceof TwigVariableReference) {
                variables.add((TwigVariableReference)e);
            }
            else if (TwigPsiReference.isOfType(e, TwigTokenTypes.IN)) {
                return false;
            }
            return true;
        });
        return variables;
    }
}
