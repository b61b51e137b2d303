/*
 * Wraps a composite Blade syntax-tree node as a PSI element whose language is always Blade, and
 * whose toString prints the node's element type, so tree dumps show type names.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NotNull;

public class BladeCompositeElement extends ASTWrapperPsiElement {

    public BladeCompositeElement(@NotNull ASTNode node) {
        super(node);
    }

    @Override
    @NotNull
    public Language getLanguage() {
        return BladeLanguage.INSTANCE;
    }


    @Override
    public String toString() {
        return getNode().getElementType().toString();
    }
}
