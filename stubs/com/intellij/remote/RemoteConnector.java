// Stand-in for the IDE platform's RemoteConnector: a choosable remote target that produces credentials.
package com.intellij.remote;

import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RemoteConnector {
  @Nullable String getId();

  @NotNull String getName();

  /** Extra data that identifies the target (for example an SSH configuration's id); none by default. */
  default @Nullable String getAdditionalData() { return null; }

  @NotNull RemoteConnectionType getType();

  /** Hands the connector's credentials (or null when there are none) to the consumer. */
  void produceRemoteCredentials(@NotNull Consumer<? super RemoteCredentials> remoteCredentialsConsumer);

  /** Connectors with equal keys reach the same target. */
  @NotNull Object getConnectorKey();
}
