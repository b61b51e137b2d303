package com.jetbrains.php.blade.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;

/**
 * The parenthesized argument node of a directive; both its type and text may be null.
 */
public interface BladePsiDirectiveParameter extends PsiElement {

    /**
     * Returns the element type of parameter of this directive.
     *
     * @return  the element type, or null
     */
    @Nullable
    IElementType getDirectiveElementType();

    /**
     * Returns the raw text of the parameter of this directive.
     *
     * @return  the raw text.
     */

    @Nullable
    String getParameterText();


}
