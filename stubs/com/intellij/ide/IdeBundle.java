// Stand-in for the IDE platform's IdeBundle (messages/IdeBundle.properties of the stand-in).
package com.intellij.ide;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class IdeBundle extends DynamicBundle {
  private static final IdeBundle INSTANCE = new IdeBundle();

  private IdeBundle() { super("messages.IdeBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
