// Stand-in for the IDE platform's CellAppearanceEx: how a list or tree cell paints its item, and the item's text.
package com.intellij.openapi.roots.ui;

import com.intellij.ui.SimpleColoredComponent;
import org.jetbrains.annotations.NotNull;

public interface CellAppearanceEx {
  void customize(@NotNull SimpleColoredComponent component);

  @NotNull String getText();
}
