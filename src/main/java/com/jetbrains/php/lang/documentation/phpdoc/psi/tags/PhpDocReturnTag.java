/*
 * Tag subtype whose INSTANCEOF condition matches only elements implementing this interface.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpDocReturnTag extends PhpDocTag {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpDocReturnTag;
}
