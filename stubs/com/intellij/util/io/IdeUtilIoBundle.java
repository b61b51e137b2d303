// Stand-in for the IDE platform's IdeUtilIoBundle (messages/IdeUtilIoBundle.properties of the stand-in).
package com.intellij.util.io;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class IdeUtilIoBundle extends DynamicBundle {
  private static final IdeUtilIoBundle INSTANCE = new IdeUtilIoBundle();

  private IdeUtilIoBundle() { super("messages.IdeUtilIoBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
