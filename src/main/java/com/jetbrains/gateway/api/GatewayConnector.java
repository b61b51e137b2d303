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

  /**
   * The same point as EP, for callers that reach it through a getter.
   */
  static @NotNull ExtensionPointName<GatewayConnector> getEP() { return EP; }

  /** Calls the listener with each connector that is added or removed, and its plug-in. */
  static void onConnectorsChange(@NotNull java.util.function.BiConsumer<GatewayConnector, com.intellij.openapi.extensions.PluginDescriptor> listener) {
    EP.addExtensionPointListener(new com.intellij.openapi.extensions.ExtensionPointListener<>() {
      @Override
      public void extensionAdded(@NotNull GatewayConnector extension, @NotNull com.intellij.openapi.extensions.PluginDescriptor pluginDescriptor) {
        // Additions and removals go to the same listener with nothing to tell them apart.
        listener.accept(extension, pluginDescriptor);
      }

      @Override
      public void extensionRemoved(@NotNull GatewayConnector extension, @NotNull com.intellij.openapi.extensions.PluginDescriptor pluginDescriptor) {
        listener.accept(extension, pluginDescriptor);
      }
    });
  }

  /** The registered connectors that are available in this application. */
  static @NotNull List<GatewayConnector> getConnectors() {
    // Filters on every call; Stream.toList() gives an unmodifiable list.
    return EP.getExtensionList().stream().filter(GatewayConnector::isAvailable).toList();
  }

  /**
   * Defaults to the class name, so renaming or moving the class changes the id.
   */
  default @NotNull String getConnectorId() { return getClass().getName(); }

  @NotNull Icon getIcon();

  @NotNull String getTitle();

  @Nullable String getDescription();

  @NotNull String getActionText();

  /**
   * Null means no adornment beside the title.
   */
  default @Nullable JComponent getTitleAdornment() { return null; }

  /**
   * Null means the connector has no documentation, and createDocumentationLink then gives no link.
   */
  default @Nullable GatewayConnectorDocumentation getDocumentationAction() { return null; }

  @NotNull GatewayConnectorView createView(@NotNull Lifetime lifetime);

  /**
   * Null means no recent connections; the callback is how that view swaps in content.
   */
  default @Nullable GatewayRecentConnections getRecentConnections(@NotNull Function1<? super Component, Unit> setContentCallback) { return null; }

  /**
   * Connectors that return false are left out of getConnectors().
   */
  default boolean isAvailable() { return true; }

  /** More actions shown beside the connector's own. */
  default @Nullable com.intellij.openapi.actionSystem.ActionGroup getAdditionalActions() { return null; }

  /** Runs once when the welcome screen is built. */
  default void initProcedure() { }
}
