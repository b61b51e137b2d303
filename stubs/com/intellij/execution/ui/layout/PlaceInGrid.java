// Stand-in for the IDE platform's PlaceInGrid: where a content sits in a run tab's grid.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  left, center, right, bottom
}
