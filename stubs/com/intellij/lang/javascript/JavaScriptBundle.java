// Stand-in for the IDE platform's JavaScriptBundle (messages/JavaScriptBundle.properties of the stand-in).
package com.intellij.lang.javascript;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class JavaScriptBundle extends DynamicBundle {
  private static final JavaScriptBundle INSTANCE = new JavaScriptBundle();

  private JavaScriptBundle() { super("messages.JavaScriptBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
