// Stand-in for the IDE platform's CodeInsightBundle (messages/CodeInsightBundle.properties of the stand-in).
package com.intellij.codeInsight;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class CodeInsightBundle extends DynamicBundle {
  private static final CodeInsightBundle INSTANCE = new CodeInsightBundle();

  private CodeInsightBundle() { super("messages.CodeInsightBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
