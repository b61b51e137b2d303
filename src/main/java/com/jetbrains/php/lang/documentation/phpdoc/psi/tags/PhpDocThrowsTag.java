/*
 * Tag subtype carrying an INSTANCEOF condition that is true only for its own implementations.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpDocThrowsTag extends PhpDocTag {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpDocThrowsTag;
}
