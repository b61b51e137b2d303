/*
 * Registers a "phpVar" macro whose calculateResult always returns null. The segment is left to the
 * inherited "$a" default and to the template itself.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpVar extends PhpMacroBase {
  public PhpVar() {
    super("phpVar", "phpVar");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    return null;
  }
}
