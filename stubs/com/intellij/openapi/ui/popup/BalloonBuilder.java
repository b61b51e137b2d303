// Stand-in for the IDE platform's BalloonBuilder: sets up and creates a balloon.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface BalloonBuilder {
  @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime);

  @NotNull BalloonBuilder setShowCallout(boolean showCallout);

  @NotNull BalloonBuilder setHideOnAction(boolean hideOnAction);

  @NotNull BalloonBuilder setHideOnClickOutside(boolean hide);

  @NotNull BalloonBuilder setHideOnKeyOutside(boolean hide);

  @NotNull BalloonBuilder setHideOnFrameResize(boolean hide);

  @NotNull BalloonBuilder setBlockClicksThroughBalloon(boolean block);

  @NotNull Balloon createBalloon();
}
