package com.jetbrains.php.codeInsight;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface PhpScopeHolder extends PhpPsiElement {

  /**
   * Condition for parent walks that stops at the nearest element that owns its own scope and
   * control flow.
   */
  Condition<PsiElement> INSTANCE_OF = e -> e instanceof PhpScopeHolder;

  /**
   * Returns actual scope for current scopeHolder.
   */
  @NotNull
  PhpScope getScope();

  /**
   * Returns control flow for current scopeHolder.
   */
  @NotNull
  PhpControlFlow getControlFlow();

  /**
   * Returns list of predefined variable names for current scopeHolder scope.
   */
  @NotNull
  Set<CharSequence> getPredefinedVariables();
}
