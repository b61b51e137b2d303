/*
 * An element type that always belongs to the Smarty language, so callers only pass a debug name.
 */
package com.jetbrains.smarty.lang;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.smarty.SmartyLanguage;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class SmartyElementType extends IElementType {
    public SmartyElementType(@NotNull @NonNls String debugName) {
        super(debugName, SmartyLanguage.INSTANCE);
    }

}
