/*
 * Tag subtype holding the LANG_TAG string constant and an INSTANCEOF condition true only for its
 * implementations.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

public interface PhpDocLangTag extends PhpDocTag {
  String LANG_TAG = "@lang";

  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpDocLangTag;
}
