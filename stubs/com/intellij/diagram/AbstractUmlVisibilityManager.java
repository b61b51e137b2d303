// Stand-in for the diagram plug-in's AbstractUmlVisibilityManager: the levels of member visibility and the one chosen.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Comparator;

public abstract class AbstractUmlVisibilityManager {
  private VisibilityLevel myCurrentLevel;

  /** The levels from the widest (fewest members shown) to the narrowest. */
  public abstract VisibilityLevel @NotNull [] getVisibilityLevels();

  public abstract @Nullable VisibilityLevel getVisibilityLevel(@Nullable Object element);

  public abstract @NotNull Comparator<VisibilityLevel> getComparator();

  /** The chosen level; by default the last one, which shows every member. */
  public VisibilityLevel getCurrentVisibilityLevel() {
    VisibilityLevel[] levels = getVisibilityLevels();
    return myCurrentLevel != null || levels.length == 0 ? myCurrentLevel : levels[levels.length - 1];
  }

  public void setCurrentVisibilityLevel(@Nullable VisibilityLevel level) { myCurrentLevel = level; }

  /** An item is shown when it has no level or its level is not narrower than the chosen one. */
  public boolean isVisible(@Nullable Object item) {
    VisibilityLevel level = getVisibilityLevel(item);
    VisibilityLevel current = getCurrentVisibilityLevel();
    return level == null || current == null || getComparator().compare(level, current) <= 0;
  }
}
