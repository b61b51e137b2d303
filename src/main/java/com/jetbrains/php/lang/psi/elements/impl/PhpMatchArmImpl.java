/*
 * PSI element for one arm of a PHP match expression, split at its opHASH_ARRAY token. The
 * conditions are the expression children before that token, and the body is the first expression
 * after it. Each method scans the direct children on its own, so there is no shared state.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMatchArmImpl extends PhpASTElementImpl implements PhpMatchArm {
    public PhpMatchArmImpl(ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public List<@NotNull PhpExpression> getConditions() {
        PsiElement current = this.getFirstChild();
        List<PhpExpression> conditions = new SmartList();

        // Walks the siblings from the first child and stops at the arrow. For '1, 2 => x' it
        // gathers 1 and 2, and non-expression children such as commas are passed over. With no
        // arrow, every expression child is taken.
        while(current != null && !PhpPsiUtil.isOfType(current, PhpTokenTypes.opHASH_ARRAY)) {
            if (current instanceof PhpExpression) {
                conditions.add((PhpExpression)current);
            }

            current = current.getNextSibling();
        }

        if (conditions == null) {
            $$$reportNull$$$0(0);
        }

        return conditions;
    }

    @Override
    @Nullable
    public PhpExpression getBodyExpression() {
        // With no arrow there is no body, so the result is null. Otherwise the first PhpExpression
        // sibling after the arrow is the body.
        PsiElement opHash = PhpPsiUtil.getChildOfType(this, PhpTokenTypes.opHASH_ARRAY);
        return opHash == null ? null : (PhpExpression)PhpPsiUtil.getNextSiblingByCondition(opHash, PhpExpression.INSTANCEOF);
    }

    // Reports a violated @NotNull contract for the given check index.
    private static void $$$reportNull$$$0(int index) {
        // The only check in this class is the getConditions return, so the message and the
        // IllegalStateException are fixed.
        String template = "@NotNull method %s.%s must not return null";
        Object[] args = new Object[]{"com/jetbrains/php/lang/psi/elements/impl/PhpMatchArmImpl", "getConditions"};
        String message = String.format(template, args);
        Throwable cause = null;
        throw new IllegalStateException(message, cause);
    }
}
