package com.jetbrains.php.blade.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A PHP block in a Blade template, bounded by its php and endphp directives.
 */
public interface BladePsiPhpBlock extends PsiElement {

    /**
     * Returns the opening {@link com.jetbrains.php.blade.psi.BladePsiDirective}
     *
     * @return  the opening {@link BladePsiDirective}
     */

    @NotNull
    BladePsiDirective getOpeningDirective();

    /**
     * Returns the closing {@link com.jetbrains.php.blade.psi.BladePsiDirective}, or null if the block
     * has not yet been closed.
     *
     * @return  the closing {@link com.jetbrains.php.blade.psi.BladePsiDirective}
     */

    @Nullable
    BladePsiDirective getClosingDirective();
}
