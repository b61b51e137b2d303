// Stand-in for the IDE platform's ScrollingModel: which part of the document an editor shows.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface ScrollingModel {
  void scrollToCaret(@NotNull ScrollType scrollType);

  void scrollTo(@NotNull LogicalPosition pos, @NotNull ScrollType scrollType);

  /**
   * Throws in this stub; the platform returns the visible rectangle.
   */
  default @NotNull java.awt.Rectangle getVisibleArea() { throw new UnsupportedOperationException("this scrolling model has no viewport"); }
}
