package com.jetbrains.gateway.api;

import com.jetbrains.gateway.GatewayBundle;
import com.jetbrains.rd.util.lifetime.Lifetime;
import com.jetbrains.rd.util.lifetime.LifetimeDefinition;
import org.jetbrains.annotations.NotNull;

import javax.swing.*;

/**
 * An established connection: lives as long as its lifetime and shows {@link #createComponent()} in its window.
 */
public abstract class GatewayConnectionHandle {
  private final Lifetime myLifetime;

  protected GatewayConnectionHandle(@NotNull Lifetime lifetime) { myLifetime = lifetime; }

  public @NotNull Lifetime getLifetime() { return myLifetime; }

  public abstract @NotNull JComponent createComponent();

  public abstract @NotNull String getTitle();

  /** What the connection window shows: the handle's component, and the question asked before it closes. */
  public @NotNull CustomConnectionFrameComponentProvider customComponentProvider() {
    return new CustomConnectionFrameComponentProvider() {
      @Override
      public @NotNull JComponent createComponent(@NotNull CustomConnectionFrameContext context) {
        // The context is ignored: the window gets just the handle's own component.
        return GatewayConnectionHandle.this.createComponent();
      }

      @Override
      public @NotNull String getCloseConfirmationText() {
        // The title fills the message's parameter, so the question names this connection.
        return GatewayBundle.message("connectionFrame.disconnectDialog.message", getTitle());
      }
    };
  }

  /** Whether the window starts hidden in the system tray. */
  public boolean hideToTrayOnStart() { return false; }

  /** Ends the connection: terminates its lifetime when this handle owns it. */
  public void terminate() {
    // A plain Lifetime is left running; only a LifetimeDefinition can be, and is, terminated here.
    if (myLifetime instanceof LifetimeDefinition definition) definition.terminate();
  }
}
