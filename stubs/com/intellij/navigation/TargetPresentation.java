// Stand-in for the IDE platform's TargetPresentation: how a target is shown (text, icon, location).
package com.intellij.navigation;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class TargetPresentation {
  private final String myPresentableText;
  private final Icon myIcon;
  private final String myLocationText;

  TargetPresentation(@NotNull String presentableText, @Nullable Icon icon, @Nullable String locationText) {
    myPresentableText = presentableText;
    myIcon = icon;
    myLocationText = locationText;
  }

  public static @NotNull TargetPresentationBuilder builder(@Nls @NotNull String presentableText) {
    return new TargetPresentationBuilder(presentableText);
  }

  public @NotNull String getPresentableText() { return myPresentableText; }

  public @Nullable Icon getIcon() { return myIcon; }

  public @Nullable String getLocationText() { return myLocationText; }
}
