// Stand-in for the IDE platform's IdeCoreBundle (messages/IdeCoreBundle.properties of the stand-in).
package com.intellij.ide;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class IdeCoreBundle extends DynamicBundle {
  private static final IdeCoreBundle INSTANCE = new IdeCoreBundle();

  private IdeCoreBundle() { super("messages.IdeCoreBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
