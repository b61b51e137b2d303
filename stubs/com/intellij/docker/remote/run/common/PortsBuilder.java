// Stand-in for the IDE platform's PortsBuilder: a container's exposed ports and their host bindings.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Ports are named as the engine names them, "80/tcp"; a binding is "hostIp:hostPort" (either part may be empty). */
public final class PortsBuilder {
  private final List<DockerPortBindingImpl> myBindings = new ArrayList<>();

  private PortsBuilder() {
  }

  public static @NotNull PortsBuilder builder() { return new PortsBuilder(); }

  public @NotNull PortsBuilder addPortBindings(@NotNull List<DockerPortBindingImpl> bindings) {
    myBindings.addAll(bindings);
    return this;
  }

  public @NotNull Map<String, List<String>> buildPortBindings() {
    Map<String, List<String>> result = new LinkedHashMap<>();
    for (DockerPortBindingImpl binding : myBindings) {
      result.computeIfAbsent(portName(binding), k -> new ArrayList<>())
        .add((binding.getHostIp() == null ? "" : binding.getHostIp()) + ":" + (binding.getHostPort() == null ? "" : binding.getHostPort()));
    }
    return result;
  }

  public @NotNull Set<String> buildExposedPorts() {
    Set<String> result = new LinkedHashSet<>();
    for (DockerPortBindingImpl binding : myBindings) result.add(portName(binding));
    return result;
  }

  private static @NotNull String portName(@NotNull DockerPortBindingImpl binding) {
    String protocol = binding.getProtocol() == null || binding.getProtocol().isEmpty() ? "tcp" : binding.getProtocol().toLowerCase();
    return binding.getContainerPort() + "/" + protocol;
  }
}
