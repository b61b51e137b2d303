/*
 * Inserts the current time as decimal milliseconds since the Unix epoch. It extends the platform
 * MacroBase directly, so it has none of the PHP helpers and no "$a" default.
 */
package com.jetbrains.php.liveTemplates.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.codeInsight.template.macro.MacroBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeStampMacro extends MacroBase {
  public TimeStampMacro() {
    super("timestamp", "timestamp()");
  }

  @Override
  protected @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick) {
    // The value is read anew on each call, so repeated evaluations differ. For example, 1.5
    // seconds past the epoch gives "1500".
    return new TextResult(Long.toString(System.currentTimeMillis()));
  }
}
