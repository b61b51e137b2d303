/*
 * A foreach loop that exposes the iterated array, the key and value variables (either may be
 * null), and a non-null list of the loop's variables.
 */
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ForeachStatement extends ControlStatement, PhpLoop {
  @Nullable
  PsiElement getArray();

  @Nullable
  Variable getKey();

  @Nullable
  Variable getValue();

  @NotNull
  List<Variable> getVariables();

  Condition<PsiElement> INSTANCEOF = use -> use instanceof ForeachStatement;
}
