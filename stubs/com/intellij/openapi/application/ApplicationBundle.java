// Stand-in for the IDE platform's ApplicationBundle (messages/ApplicationBundle.properties of the stand-in).
package com.intellij.openapi.application;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class ApplicationBundle extends DynamicBundle {
  private static final ApplicationBundle INSTANCE = new ApplicationBundle();

  private ApplicationBundle() { super("messages.ApplicationBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
