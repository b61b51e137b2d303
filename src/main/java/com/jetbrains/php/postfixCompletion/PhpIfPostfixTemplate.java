/*
 * Provides the PHP "if" postfix template by pairing the platform's if-template base with the PHP
 * PSI helpers, the topmost selector and the PHP if-surrounder that builds the statement.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.IfPostfixTemplateBase;
import com.intellij.lang.surroundWith.Surrounder;
import com.jetbrains.php.surroundWith.PhpExpressionWithIfSurrounder;

import org.jetbrains.annotations.NotNull;

public class PhpIfPostfixTemplate extends IfPostfixTemplateBase {

  public PhpIfPostfixTemplate() {
    super(PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorTopmost());
  }

  @NotNull
  @Override
  protected Surrounder getSurrounder() {
    return new PhpExpressionWithIfSurrounder();
  }

}
