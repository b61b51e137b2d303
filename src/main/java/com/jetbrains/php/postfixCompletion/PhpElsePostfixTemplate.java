/*
 * Provides the PHP "else" postfix template by combining the platform's else-expression base with
 * the PHP PSI helpers and the topmost selector, and builds the statement with the PHP
 * if-surrounder.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.ElseExpressionPostfixTemplateBase;
import com.intellij.lang.surroundWith.Surrounder;
import com.jetbrains.php.surroundWith.PhpExpressionWithIfSurrounder;

import org.jetbrains.annotations.NotNull;

public class PhpElsePostfixTemplate extends ElseExpressionPostfixTemplateBase {

  protected PhpElsePostfixTemplate() {
    super(PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorTopmost());
  }

  @NotNull
  @Override
  protected Surrounder getSurrounder() {
    return new PhpExpressionWithIfSurrounder();
  }

}
