// Stand-in for the IDE platform's ExtraHostsBuilder: collects a container's extra /etc/hosts entries as host:ip.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.remote.settings.DockerExtraHost;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ExtraHostsBuilder {
  private final List<String> myHosts = new ArrayList<>();

  private ExtraHostsBuilder() {
  }

  public static @NotNull ExtraHostsBuilder builder() { return new ExtraHostsBuilder(); }

  /** Entries without a host name or address are left out. */
  public @NotNull ExtraHostsBuilder addExtraHosts(@NotNull List<DockerExtraHost> hosts) {
    for (DockerExtraHost host : hosts) {
      if (host.getHostname() != null && !host.getHostname().isEmpty() && host.getIP() != null && !host.getIP().isEmpty()) {
        myHosts.add(host.getHostname() + ":" + host.getIP());
      }
    }
    return this;
  }

  public @NotNull List<String> build() { return new ArrayList<>(myHosts); }
}
