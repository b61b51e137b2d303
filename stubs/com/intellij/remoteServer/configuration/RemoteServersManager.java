// Stand-in for the IDE platform's RemoteServersManager: the deployment server accounts the user has set up.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteServersManager {
  private static final RemoteServersManager INSTANCE = new RemoteServersManager();
  /**
   * This stub keeps servers only in memory, unlike the platform's manager, which saves them
   * between runs.
   */
  private final List<RemoteServer<?>> myServers = new CopyOnWriteArrayList<>();

  public static @NotNull RemoteServersManager getInstance() { return INSTANCE; }

  public @NotNull List<RemoteServer<?>> getServers() { return myServers; }

  public void addServer(@NotNull RemoteServer<?> server) { myServers.add(server); }

  public void removeServer(@NotNull RemoteServer<?> server) { myServers.remove(server); }

  @SuppressWarnings("unchecked")
  public @Nullable <C extends ServerConfiguration> RemoteServer<C> findByName(@NotNull String name, @NotNull ServerType<C> type) {
    for (RemoteServer<?> server : myServers) {
      if (server.getType() == type && name.equals(server.getName())) return (RemoteServer<C>)server;
    }
    return null;
  }
}
