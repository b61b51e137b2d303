// Stand-in for the diagram plug-in's DiagramNodeContentManager: the categories of node items and which are shown.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramNodeContentManager {
  DiagramCategory @NotNull [] getContentCategories();

  boolean isInCategory(@Nullable Object nodeElement, @Nullable Object item, @NotNull DiagramCategory category, @Nullable DiagramBuilder builder);

  boolean isCategoryEnabled(@NotNull DiagramCategory category);

  void setCategoryEnabled(@NotNull DiagramCategory category, boolean enabled);
}
