// Stand-in for the IDE platform's ExecutionBundle (messages/ExecutionBundle.properties of the stand-in).
package com.intellij.execution;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

public final class ExecutionBundle extends DynamicBundle {
  private static final ExecutionBundle INSTANCE = new ExecutionBundle();

  private ExecutionBundle() { super("messages.ExecutionBundle"); }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) { return INSTANCE.getMessage(key, params); }
}
