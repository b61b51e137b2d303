// Stand-in for the IDE platform's ItemPresentation: how an element is shown in lists and views.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ItemPresentation {
  @Nullable String getPresentableText();
  default @Nullable String getLocationString() { return null; }
  @Nullable Icon getIcon(boolean unused);
}
