// Stand-in for the IDE platform's NavigationItem: a named thing the editor can go to.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.Nullable;

public interface NavigationItem extends Navigatable {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  /** The name to show; an element without a name gives null. */
  default @Nullable String getName() { return null; }
  default @Nullable ItemPresentation getPresentation() { return null; }
}
