/*
 * Provides a postfix template that surrounds the topmost expression with an if statement testing
 * it with !== against null. It is registered under "notnull" or under an alias the caller gives.
 */
package com.jetbrains.php.postfixCompletion;

import com.intellij.codeInsight.template.postfix.templates.SurroundPostfixTemplateBase;
import com.intellij.lang.surroundWith.Surrounder;
import com.jetbrains.php.surroundWith.PhpExpressionWithIfSurrounder;

import org.jetbrains.annotations.NotNull;

public class PhpIsNotNullPostfixTemplate extends SurroundPostfixTemplateBase {

  public PhpIsNotNullPostfixTemplate() {
    this("notnull");
  }

  public PhpIsNotNullPostfixTemplate(String alias) {
    super(alias, "if (expr !== null)", PhpPostfixUtils.PHP_PSI_INFO, PhpPostfixUtils.selectorTopmost());
  }

  @NotNull
  @Override
  protected String getTail() {
    // Text appended after the expression inside the if condition.
    return "!== null";
  }

  @NotNull
  @Override
  protected Surrounder getSurrounder() {
    return new PhpExpressionWithIfSurrounder();
  }

}
