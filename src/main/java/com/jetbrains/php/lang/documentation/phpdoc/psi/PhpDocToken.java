/*
 * Marker type for leaf tokens inside PhpDoc comments.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiElement;

public interface PhpDocToken extends PsiElement {
}
