// Stand-in for the IDE platform's LangBundle (messages/LangBundle.properties of the stand-in).
package com.intellij.lang;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class LangBundle extends DynamicBundle {
  private static final LangBundle INSTANCE = new LangBundle();

  private LangBundle() { super("messages.LangBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
