// Stand-in for the IDE platform's ServerType: a kind of deployment server (e.g. Docker).
package com.intellij.remoteServer;

import com.intellij.remoteServer.configuration.ServerConfiguration;
import org.jetbrains.annotations.NotNull;

public abstract class ServerType<C extends ServerConfiguration> {
  private final String myId;

  protected ServerType(@NotNull String id) {
    myId = id;
  }

  public @NotNull String getId() { return myId; }
}
