package com.jetbrains.php.blade.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * A Blade directive node in the tree, queried for its type, parameter and how it pairs with
 * matching opening, continuing or closing directives.
 */
public interface BladePsiDirective extends PsiElement {

    BladePsiDirective[] EMPTY_ARRAY = new BladePsiDirective[0];

    /**
     * Returns the element type of this directive.
     *
     * @return  the element type.
     */

    IElementType getDirectiveElementType();

    /**
     * Returns the argument of this directive.
     *
     * @return  the argument, or null if this directive does not take an argument.
     */

    @Nullable
    BladePsiDirectiveParameter getParameter();


    /**
     * Callers use these predicates to match opening, continuing and closing directives when
     * building block structure.
     */
    boolean isToBeClosed();

    boolean isContinued();

    boolean continues(BladePsiDirective match);

    boolean isContinuing();

    boolean isClosing();

    boolean closes(BladePsiDirective child);

    boolean isVariableProvider();

    @Nullable
    @NonNls
    String getName();

    boolean hasMultipleParameters();
}
