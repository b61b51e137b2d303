/*
 * PSI text element that can report its enclosing section name, or null.
 */
package com.jetbrains.php.blade.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface BladeInjectableText extends PsiElement {

    @Nullable
    String getSectionName();
}
