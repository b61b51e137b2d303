// Stand-in for the IDE platform's StatusBarWidgetFactory: creates a status bar widget for a project.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface StatusBarWidgetFactory {
  com.intellij.openapi.extensions.ExtensionPointName<StatusBarWidgetFactory> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.statusBarWidgetFactory");

  @NotNull String getId();

  @NotNull String getDisplayName();

  default boolean isAvailable(@NotNull Project project) { return true; }

  @NotNull StatusBarWidget createWidget(@NotNull Project project);

  default void disposeWidget(@NotNull StatusBarWidget widget) { widget.dispose(); }

  default boolean canBeEnabledOn(@NotNull StatusBar statusBar) { return true; }

  default boolean isEnabledByDefault() { return true; }
}
