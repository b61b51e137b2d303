/*
 * Tag subtype reporting a variable name that may be null, plus optional and variadic flags, with
 * an INSTANCEOF condition matching only its implementations.
 */
package com.jetbrains.php.lang.documentation.phpdoc.psi.tags;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface PhpDocParamTag extends PhpDocTag {
  Condition<PsiElement> INSTANCEOF = e -> e instanceof PhpDocParamTag;

  @Nullable
  String getVarName();

  boolean isOptional();

  boolean isVariadic();
}
