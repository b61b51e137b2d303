/*
 * PSI element for a PHP match expression. Its subject is the first PhpExpression child, and its
 * arms are the PhpMatchArm children. getAllMatchArms returns every arm, getMatchArms drops the
 * default arm, and getDefaultMatchArm returns that arm alone. The static getAllConditions
 * concatenates the conditions of the non-default arms into one list.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMatchExpressionImpl extends PhpExpressionImpl implements PhpMatchExpression {
    public PhpMatchExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        if (phpElementVisitor == null) {
            $$$reportNull$$$0(0);
        }

        phpElementVisitor.visitPhpMatchExpression(this);
    }

    @Override
    @Nullable
    public PhpExpression getArgument() {
        // The subject is the first direct child that is a PhpExpression, or null if there is none.
        return (PhpExpression) PhpPsiUtil.getChildByCondition(this, PhpExpression.INSTANCEOF);
    }

    @Override
    @NotNull
    public List<@NotNull PhpMatchArm> getMatchArms() {
        // Keeps arm order but removes any PhpDefaultMatchArm. For arms '1 => a', 'default => b'
        // and '2 => c', it yields the 1 and 2 arms.
        List<@NotNull PhpMatchArm> matchArms = ContainerUtil.filter(this.getAllMatchArms(), (arm) -> {
            return !(arm instanceof PhpDefaultMatchArm);
        });
        if (matchArms == null) {
            $$$reportNull$$$0(1);
        }

        return matchArms;
    }

    public List<@NotNull PhpMatchArm> getAllMatchArms() {
        // Every direct PhpMatchArm child in order, the default arm included; getMatchArms filters
        // this list.
        return PhpPsiUtil.getChildren(this, PhpMatchArm.class::isInstance);
    }

    @Override
    @Nullable
    public PhpDefaultMatchArm getDefaultMatchArm() {
        // The first direct child that is a default arm, or null when the match has none.
        return (PhpDefaultMatchArm)PhpPsiUtil.getChildByCondition(this, PhpDefaultMatchArm.class::isInstance);
    }

    @ApiStatus.Internal
    @NotNull
    public static Collection<@NotNull PhpExpression> getAllConditions(@NotNull PhpMatchExpression matchExpression) {
        if (matchExpression == null) {
            $$$reportNull$$$0(2);
        }

        // Concatenates the conditions arm by arm. For '1, 2 => a' and '3 => b', the result is [1,
        // 2, 3], and duplicate conditions are kept.
        List<@NotNull PhpExpression> conditions = ContainerUtil.flatMap(matchExpression.getMatchArms(), PhpMatchArm::getConditions);
        if (conditions == null) {
            $$$reportNull$$$0(3);
        }

        return conditions;
    }

    // Reports a violated @NotNull contract for the given check index.
    private static void $$$reportNull$$$0(int index) {
        String template;
        // Indexes 1 and 3 are return checks, for getMatchArms and getAllConditions. Indexes 0 and
        // 2 are argument checks, for the visitor of accept and the matchExpression of
        // getAllConditions.
        switch (index) {
            case 1:
            case 3:
                template = "@NotNull method %s.%s must not return null";
                break;
            default:
                template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        }

        byte argCount;
        switch (index) {
            case 1:
            case 3:
                argCount = 2;
                break;
            default:
                argCount = 3;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
            case 3:
                args[0] = "com/jetbrains/php/lang/psi/elements/impl/PhpMatchExpressionImpl";
                break;
            case 2:
                args[0] = "matchExpression";
                break;
            default:
                args[0] = "phpElementVisitor";
        }

        switch (index) {
            case 1:
                args[1] = "getMatchArms";
                break;
            case 3:
                args[1] = "getAllConditions";
                break;
            default:
                args[1] = "com/jetbrains/php/lang/psi/elements/impl/PhpMatchExpressionImpl";
        }

        // The third slot is filled only for argument checks. Index 2 gives 'Argument for @NotNull
        // parameter 'matchExpression' of
        // com/jetbrains/php/lang/psi/elements/impl/PhpMatchExpressionImpl.getAllConditions must
        // not be null'.
        switch (index) {
            case 1:
            case 3:
                break;
            case 2:
                args[2] = "getAllConditions";
                break;
            default:
                args[2] = "accept";
        }

        String message = String.format(template, args);
        RuntimeException exception;
        switch (index) {
            case 1:
            case 3:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
