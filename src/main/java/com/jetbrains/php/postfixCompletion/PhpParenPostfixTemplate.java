/*
 * Adapts the platform's parenthesize postfix template to PHP, offering every expression at the
 * caret as a candidate.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.ParenthesizedPostfixTemplate;

public class PhpParenPostfixTemplate extends ParenthesizedPostfixTemplate {

  public PhpParenPostfixTemplate() {
    super(PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorAllExpressionsWithCurrentOffset());
  }

}
