/*
 * Models a yield expression: it sends visitors to visitPhpYield and takes its type from
 * PhpTypeInfo. Static helpers find the yielded value and the optional from keyword by their
 * position among the node's children, so both depend on the parser producing a fixed child layout.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeInfo;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpYieldImpl extends StatementWithArgumentImpl implements PhpYield {
    public PhpYieldImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        phpElementVisitor.visitPhpYield(this);
    }

    @NotNull
    @Override
    public PhpType getType() {
        PhpType type = PhpTypeInfo.getType(this);

        return type;
    }

    @Nullable
    public static PsiElement getValue(@NotNull PhpYield yield) {
        PsiElement[] children = yield.getChildren();

        // The value is always the second child by position, so a yield with only one child gives
        // null.
        return children.length >= 2 ? children[1] : null;
    }

    // Returns the "from" keyword of a "yield from" expression, if present.
    @Nullable
    public static LeafPsiElement getFrom(@NotNull PhpYield element) {
        // Looks two siblings past the first child, so the keyword must come exactly one node after
        // it; any other layout returns null.
        PsiElement space = element.getFirstChild().getNextSibling();
        if (space != null) {
            PsiElement from = space.getNextSibling();

            // The match ignores case, so FROM or From also count, but the token must be an
            // IDENTIFIER leaf.
            if (from instanceof LeafPsiElement &&
                    PhpPsiUtil.isOfType(from, PhpTokenTypes.IDENTIFIER) &&
                    "from".equalsIgnoreCase(from.getText())
            ) {
                return (LeafPsiElement)from;
            }
        }

        return null;
    }
}
