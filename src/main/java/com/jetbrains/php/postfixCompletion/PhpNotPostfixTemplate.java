/*
 * Adapts the platform's negation template to PHP and offers every expression at the caret as a
 * candidate. The second constructor registers it under a given alias.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.NotPostfixTemplate;

public class PhpNotPostfixTemplate extends NotPostfixTemplate {

  public PhpNotPostfixTemplate() {
    super(PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorAllExpressionsWithCurrentOffset());
  }

  public PhpNotPostfixTemplate(String alias) {
    super(alias, alias, "!expr", PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorAllExpressionsWithCurrentOffset());
  }

}
