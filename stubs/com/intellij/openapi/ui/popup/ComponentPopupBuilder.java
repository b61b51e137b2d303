// Stand-in for the IDE platform's ComponentPopupBuilder: sets up and creates a popup around a component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import javax.swing.JComponent;

public interface ComponentPopupBuilder {
  @NotNull ComponentPopupBuilder setTitle(@Nullable String title);

  @NotNull ComponentPopupBuilder setMovable(boolean movable);

  @NotNull ComponentPopupBuilder setResizable(boolean resizable);

  @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus);

  @NotNull ComponentPopupBuilder setDimensionServiceKey(@Nullable Project project, @Nullable String key, boolean useForXYLocation);

  @NotNull ComponentPopupBuilder setMinSize(Dimension minSize);

  @NotNull ComponentPopupBuilder setCancelButton(@NotNull JComponent cancelButton);

  @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener);

  @NotNull JBPopup createPopup();
}
