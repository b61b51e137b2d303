// Stand-in for the IDE platform's NavigationItem: a named thing the editor can go to.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.Nullable;

public interface NavigationItem extends Navigatable {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  @Nullable String getName();
  default @Nullable ItemPresentation getPresentation() { return null; }
}
