// Stand-in for the IDE platform's RemoteServer: a named deployment server account of some type.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;
import org.jetbrains.annotations.NotNull;

public interface RemoteServer<C extends ServerConfiguration> {
  @NotNull String getName();

  @NotNull ServerType<C> getType();

  @NotNull C getConfiguration();
}
