/*
 * Provides the "null" postfix template, which surrounds the topmost expression with an if
 * statement whose condition compares it with null using ===.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.SurroundPostfixTemplateBase;
import com.intellij.lang.surroundWith.Surrounder;
import com.jetbrains.php.surroundWith.PhpExpressionWithIfSurrounder;

import org.jetbrains.annotations.NotNull;

public class PhpIsNullPostfixTemplate extends SurroundPostfixTemplateBase {

  public PhpIsNullPostfixTemplate() {
    super("null", "if (expr === null)", PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorTopmost());
  }

  @NotNull
  @Override
  protected String getTail() {
    // Strict comparison suffix appended after the expression in the condition.
    return "=== null";
  }

  @NotNull
  @Override
  protected Surrounder getSurrounder() {
    return new PhpExpressionWithIfSurrounder();
  }

}
