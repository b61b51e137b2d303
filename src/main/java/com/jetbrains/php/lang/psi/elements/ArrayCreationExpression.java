/*
 * An array literal that reports whether short [] syntax was used and returns its key-value
 * elements as a non-null iterable.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface ArrayCreationExpression extends PhpExpression {
  boolean isShortSyntax();

  @NotNull
  Iterable<ArrayHashElement> getHashElements();

  Condition<PsiElement> INSTANCEOF = use -> use instanceof ArrayCreationExpression;
}
