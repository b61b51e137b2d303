/*
 * PSI element for a list of PHP modifier keywords. Each has* query, except hasReadonly, asks
 * whether this node has a direct child token of the matching keyword type. Every keyword is
 * checked on its own, so several visibility queries can return true if the tree holds those
 * tokens. Readonly detection goes through FieldImpl.getReadonlyKeyword, and toString includes the
 * source text.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpModifierListImpl extends PhpASTElementImpl implements PhpModifierList {
    public PhpModifierListImpl(ASTNode node) {
        super(node);
    }

    @Override
    protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
        if (phpElementVisitor == null) {
            $$$reportNull$$$0(0);
        }

        phpElementVisitor.visitPhpModifierList(this);
    }

    @Override
    public boolean hasPublic() {
        // findChildByType looks only at direct children of this AST node, and the position of the
        // keyword within the list does not matter.
        return this.getNode().findChildByType(PhpTokenTypes.kwPUBLIC) != null;
    }

    @Override
    public boolean hasProtected() {
        return this.getNode().findChildByType(PhpTokenTypes.kwPROTECTED) != null;
    }

    @Override
    public boolean hasPrivate() {
        return this.getNode().findChildByType(PhpTokenTypes.kwPRIVATE) != null;
    }

    @Override
    public boolean hasFinal() {
        return this.getNode().findChildByType(PhpTokenTypes.kwFINAL) != null;
    }

    @Override
    public boolean hasAbstract() {
        return this.getNode().findChildByType(PhpTokenTypes.kwABSTRACT) != null;
    }

    @Override
    public boolean hasStatic() {
        return this.getNode().findChildByType(PhpTokenTypes.kwSTATIC) != null;
    }

    @Override
    public boolean hasReadonly() {
        // Readonly is found through FieldImpl's helper rather than a direct token lookup, so both
        // classes share one rule.
        return FieldImpl.getReadonlyKeyword(this) != null;
    }

    @Override
    public String toString() {
        // The full modifier text, for example 'public static', goes to toStringWithValue so that
        // the string form shows the keywords.
        String text = this.getText();
        return PhpPsiElementImpl.toStringWithValue(this, text);
    }

    // Reports a violated @NotNull contract for the given check index.
    private static void $$$reportNull$$$0(int index) {
        // The only check in this class is the visitor argument of accept, so the message is fixed
        // and the exception is always IllegalArgumentException.
        String template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        Object[] args = new Object[]{"phpElementVisitor", "com/jetbrains/php/lang/psi/elements/impl/PhpModifierListImpl", "accept"};
        String message = String.format(template, args);
        Throwable cause = null;
        throw new IllegalArgumentException(message, cause);
    }
}
