package com.jetbrains.gateway.api;

import org.jetbrains.annotations.NotNull;

import javax.swing.*;

/**
 * Builds the content of a connection window and says what to ask before the window closes.
 */
public interface CustomConnectionFrameComponentProvider {
  @NotNull JComponent createComponent(@NotNull CustomConnectionFrameContext context);

  /**
   * Shown before the window closes; GatewayConnectionHandle builds it from its title.
   */
  @NotNull String getCloseConfirmationText();
}
