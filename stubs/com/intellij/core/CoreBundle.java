// Stand-in for the IDE platform's CoreBundle (messages/CoreBundle.properties of the stand-in).
package com.intellij.core;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class CoreBundle extends DynamicBundle {
  private static final CoreBundle INSTANCE = new CoreBundle();

  private CoreBundle() { super("messages.CoreBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
