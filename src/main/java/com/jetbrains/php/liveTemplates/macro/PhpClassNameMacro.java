/*
 * Inserts the short name of the class found by PhpClassFQNMacro.findClass, or yields null when
 * that lookup finds none.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClassNameMacro extends PhpMacroBase {
  public PhpClassNameMacro() {
    super("phpClassName", "phpClassName()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    PhpClass phpClass = PhpClassFQNMacro.findClass(context);
    // getName gives the class name without its namespace, unlike the getFQN call in
    // PhpClassFQNMacro. Both macros therefore agree on which class is meant.
    return phpClass != null ? new TextResult(phpClass.getName()) : null;
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "name";
  }
}
