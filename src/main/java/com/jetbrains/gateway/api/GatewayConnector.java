package com.jetbrains.gateway.api;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.rd.util.lifetime.Lifetime;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;
import java.util.List;

/**
 * A way to reach a remote development environment, shown as one entry on the welcome screen and
 * registered under the com.jetbrains.gatewayConnector extension point.
 */
public interface GatewayConnector {
  ExtensionPointName<GatewayConnector> EP = ExtensionPointName.create("com.jetbrains.gatewayConnector");

  static @NotNull ExtensionPointName<GatewayConnector> getEP() { return EP; }

  /** The registered connectors that are available in this application. */
  static @NotNull List<GatewayConnector> getConnectors() {
    return EP.getExtensionList().stream().filter(GatewayConnector::isAvailable).toList();
  }

  default @NotNull String getConnectorId() { return getClass().getName(); }

  @NotNull Icon getIcon();

  @NotNull String getTitle();

  @Nullable String getDescription();

  @NotNull String getActionText();

  default @Nullable JComponent getTitleAdornment() { return null; }

  default @Nullable GatewayConnectorDocumentation getDocumentationAction() { return null; }

  @NotNull GatewayConnectorView createView(@NotNull Lifetime lifetime);

  default @Nullable GatewayRecentConnections getRecentConnections(@NotNull Function1<? super Component, Unit> setContentCallback) { return null; }

  default boolean isAvailable() { return true; }

  /** Runs once when the welcome screen is built. */
  default void initProcedure() { }
}
