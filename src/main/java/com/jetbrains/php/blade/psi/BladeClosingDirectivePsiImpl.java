/*
 * PSI element for a Blade closing directive, whose kind is read from the element type of its first
 * child. The continues, isContinuing and closes checks pass that kind to
 * BladeDirectiveStructureData. The other checks return fixed answers: the element is always
 * closing, is never to be closed or continued, has no parameter and provides no variables.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.parser.BladeDirectiveStructureData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeClosingDirectivePsiImpl extends BladeTranslatableElement implements BladePsiDirective {

    public BladeClosingDirectivePsiImpl(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    public IElementType getDirectiveElementType() {
        // Expects the node to have at least one child, because its first token identifies the
        // directive.
        return getFirstChild().getNode().getElementType();
    }

    @Nullable
    @Override
    public BladePsiDirectiveParameter getParameter() {
        // A closing directive carries no parameter element, which is also why
        // hasMultipleParameters returns false.
        return null;
    }

    @Override
    public String toString() {
        return "BladeDirective (" + getDirectiveElementType() + ")";
    }

    @Override
    public String getName() {
        return getFirstChild().getText();
    }

    @Override
    public boolean isToBeClosed() {
        return false;
    }

    @Override
    public boolean isContinued() {
        return false;
    }


    @Override
    public boolean continues(BladePsiDirective previousDirective) {
        // Compares this kind with the previous directive's kind, so previousDirective must be
        // non-null.
        return BladeDirectiveStructureData.continues(getDirectiveElementType(), previousDirective.getDirectiveElementType());
    }

    @Override
    public boolean isContinuing() {
        return BladeDirectiveStructureData.isContinuing(getDirectiveElementType(), this);
    }

    @Override
    public boolean isClosing() {
        return true;
    }

    @Override
    public boolean closes(BladePsiDirective previousDirective) {
        return BladeDirectiveStructureData.closes(getDirectiveElementType(), previousDirective.getDirectiveElementType());
    }

    @Override
    public boolean isVariableProvider() {
        return false;
    }

    @Override
    public boolean hasMultipleParameters() {
        return false;
    }
}
