package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contributes remote connectors besides the SSH configurations (for example a language's remote interpreters): the remote
 * connection settings offer them, and a stored connection type and id are resolved back to a connector through them.
 */
public interface SshConnectionProvider {
  /**
   * Implementations are registered under this extension point name. The connection settings offer
   * each provider's connectors and radio button, and stored connections are resolved back to
   * connectors through getRemoteConnector.
   */
  ExtensionPointName<SshConnectionProvider> EP_NAME = new ExtensionPointName<>("com.jetbrains.plugins.remotesdk.sshConnectionProvider");

  /**
   * Every connector this provider can offer now.
   */
  @NotNull Collection<? extends RemoteConnector> collectRemoteConnectors();

  /**
   * The connector for a stored connection type and id, or null when this provider does not know it.
   */
  @Nullable RemoteConnector getRemoteConnector(@NotNull RemoteConnectionType type, @Nullable String id, @NotNull Project project,
                                               @Nullable Module module);

  /**
   * The text of the radio button that picks {@link #getTypeForConfigurable()} in the connection settings.
   */
  @Nls @NotNull String getRadioButtonDescription();

  /**
   * The connection type that the provider's radio button stands for.
   */
  @NotNull RemoteConnectionType getTypeForConfigurable();

  /**
   * How to set up a connection of this provider, shown when there is no host to connect to; null for none.
   */
  @Nls @Nullable String getSettingCreationDescription();
}
