// Stand-in for com.intellij.ide.macro.Macro (EP macro): a $Name$ placeholder in tool commands, expanded from the data context.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Macro {
  public static final ExtensionPointName<Macro> EP_NAME = ExtensionPointName.create("com.intellij.macro");

  /** Thrown by a macro when the user cancels what the expansion asked for. */
  public static class ExecutionCancelledException extends Exception {
  }

  public abstract @NotNull String getName();

  public abstract @NotNull String getDescription();

  public abstract @Nullable String expand(@NotNull DataContext dataContext) throws ExecutionCancelledException;

  public @Nullable String preview() { return null; }
}
