// Stand-in for the web deployment plug-in's message bundle (messages/WDBundle.properties).
package com.jetbrains.plugins.webDeployment;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class WDBundle extends DynamicBundle {
  private static final WDBundle INSTANCE = new WDBundle();

  private WDBundle() { super("messages.WDBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
