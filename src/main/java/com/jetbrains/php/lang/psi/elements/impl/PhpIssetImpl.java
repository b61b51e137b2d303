/*
 * PSI element for a PHP isset construct: it dispatches visitors to visitPhpIsset, treats each
 * PhpExpression child as a checked variable and types the whole construct as boolean.
 * getParameters reuses getVariables, so the parameters seen through PhpLanguageConstructImpl are
 * the same array as the variables. Name, FQN and resolution behaviour come from that base class.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpIssetImpl extends PhpLanguageConstructImpl implements PhpIsset {
    public PhpIssetImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        // A null visitor breaks the @NotNull parameter contract, and index 0 makes the helper
        // throw IllegalArgumentException naming phpElementVisitor and accept.
        if (phpElementVisitor == null) {
            $$$reportNull$$$0(0);
        }

        phpElementVisitor.visitPhpIsset(this);
    }

    @Override
    public PhpExpression @NotNull [] getVariables() {
        // Collects each direct child that is a PhpExpression, in source order, so isset($a,
        // $b['k']) gives two elements while tokens such as commas are skipped.
        PhpExpression[] variables = this.findChildrenByClass(PhpExpression.class);
        if (variables == null) {
            $$$reportNull$$$0(1);
        }

        return variables;
    }

    @Override
    @NotNull
    public PhpType getType() {
        // isset always yields a boolean whatever its operands are, so the type is the shared
        // BOOLEAN constant and nothing is derived from the children.
        PhpType type = PhpType.BOOLEAN;
        if (type == null) {
            $$$reportNull$$$0(2);
        }

        return type;
    }

    @Override
    public PsiElement @NotNull [] getParameters() {
        // Parameters and variables are the same children, so both accessors give identical arrays.
        PhpExpression[] variables = this.getVariables();
        if (variables == null) {
            $$$reportNull$$$0(3);
        }

        return variables;
    }

    // Reports a violated @NotNull contract for the given check index.
    private static void $$$reportNull$$$0(int index) {
        String template;
        // Indexes 1 to 3 are return checks and use the two-argument template; any other index,
        // here 0, is the visitor argument check with three arguments.
        switch (index) {
            case 1:
            case 2:
            case 3:
                template = "@NotNull method %s.%s must not return null";
                break;
            default:
                template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        }

        byte argCount;
        switch (index) {
            case 1:
            case 2:
            case 3:
                argCount = 2;
                break;
            default:
                argCount = 3;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
            case 2:
            case 3:
                args[0] = "com/jetbrains/php/lang/psi/elements/impl/PhpIssetImpl";
                break;
            default:
                args[0] = "phpElementVisitor";
        }

        // For return checks this slot names the failing method. For example, index 3 formats to
        // '@NotNull method com/jetbrains/php/lang/psi/elements/impl/PhpIssetImpl.getParameters
        // must not return null'.
        switch (index) {
            case 1:
                args[1] = "getVariables";
                break;
            case 2:
                args[1] = "getType";
                break;
            case 3:
                args[1] = "getParameters";
                break;
            default:
                args[1] = "com/jetbrains/php/lang/psi/elements/impl/PhpIssetImpl";
        }

        switch (index) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                args[2] = "accept";
        }

        String message = String.format(template, args);
        RuntimeException exception;
        // Return violations become IllegalStateException, and the argument violation becomes
        // IllegalArgumentException.
        switch (index) {
            case 1:
            case 2:
            case 3:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
        }

        throw exception;
    }
}
