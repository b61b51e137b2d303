// Stand-in for the IDE platform's MainToolbarProjectWidgetFactory: makes a main toolbar widget for a project.
package com.intellij.openapi.wm.impl.headertoolbar;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface MainToolbarProjectWidgetFactory extends MainToolbarWidgetFactory {
  ExtensionPointName<MainToolbarProjectWidgetFactory> EP_NAME = ExtensionPointName.create("com.intellij.projectToolbarWidget");

  @NotNull JComponent createWidget(@NotNull Project project);
}
