/*
 * Defines a Blade-language element type whose createCompositeNode builds a plain CompositeElement,
 * so every type made from it gets a generic composite node in the tree.
 */
package com.jetbrains.php.blade.parser;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.BladeLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BladeCompositeElementType extends IElementType implements ICompositeElementType {
    public BladeCompositeElementType(@NotNull @NonNls String debugName) {
        super(debugName, BladeLanguage.INSTANCE);
    }

    @NotNull
    public ASTNode createCompositeNode() {
        return new CompositeElement(this);
    }
}
