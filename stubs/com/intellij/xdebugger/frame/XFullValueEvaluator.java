// Stand-in for the IDE platform's XFullValueEvaluator: computes the whole text of a long value on demand.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.Obsolescent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Font;

public abstract class XFullValueEvaluator {
  private final String myLinkText;

  protected XFullValueEvaluator() { this("View"); }

  protected XFullValueEvaluator(@NotNull String linkText) { myLinkText = linkText; }

  public @NotNull String getLinkText() { return myLinkText; }

  public abstract void startEvaluation(@NotNull XFullValueEvaluationCallback callback);

  public interface XFullValueEvaluationCallback extends Obsolescent, XValueCallback {
    default void evaluated(@NotNull String fullValue) { evaluated(fullValue, null); }

    void evaluated(@NotNull String fullValue, @Nullable Font font);

    @Override
    default boolean isObsolete() { return false; }
  }
}
