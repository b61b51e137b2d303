/*
 * Marker tag subtype whose INSTANCEOF condition is true only for its own implementations, and
 * false for null.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpDocExpectedExceptionTag extends PhpDocTag {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpDocExpectedExceptionTag;
}
