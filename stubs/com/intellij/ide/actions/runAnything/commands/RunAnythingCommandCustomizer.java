// Stand-in for the IDE platform's RunAnythingCommandCustomizer: registered changes to the context a typed command runs in.
package com.intellij.ide.actions.runAnything.commands;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class RunAnythingCommandCustomizer {
  public static final ExtensionPointName<RunAnythingCommandCustomizer> EP_NAME =
    ExtensionPointName.create("com.intellij.runAnything.customizer");

  public @NotNull DataContext customizeDataContext(@NotNull DataContext dataContext) { return dataContext; }

  /** The context after every registered customizer changed it, in order. */
  public static @NotNull DataContext customizeContext(@NotNull DataContext dataContext) {
    for (RunAnythingCommandCustomizer customizer : EP_NAME.getExtensionList()) dataContext = customizer.customizeDataContext(dataContext);
    return dataContext;
  }
}
