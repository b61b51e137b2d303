// Stand-in for the IDE platform's TargetPresentationBuilder: builds a target presentation.
package com.intellij.navigation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class TargetPresentationBuilder {
  private final String myPresentableText;
  private Icon myIcon;
  private String myLocationText;

  TargetPresentationBuilder(@NotNull String presentableText) {
    myPresentableText = presentableText;
  }

  public @NotNull TargetPresentationBuilder icon(@Nullable Icon icon) {
    myIcon = icon;
    return this;
  }

  public @NotNull TargetPresentationBuilder locationText(@Nullable String locationText) {
    myLocationText = locationText;
    return this;
  }

  public @NotNull TargetPresentation presentation() {
    return new TargetPresentation(myPresentableText, myIcon, myLocationText);
  }
}
