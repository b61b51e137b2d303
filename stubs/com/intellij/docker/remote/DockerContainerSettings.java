// Stand-in for the IDE platform's DockerContainerSettings: how an interpreter's container is started (volumes, environment, ports, network, links, extra hosts).
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.settings.DockerExtraHost;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DockerContainerSettings implements Cloneable {
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private List<DockerEnvVarImpl> myEnvVars = new ArrayList<>();
  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>();
  private boolean myPublishAllPorts;
  private boolean myNetworkDisabled;
  private String myNetworkMode;
  private List<DockerLinkImpl> myLinks = new ArrayList<>();
  private List<DockerExtraHost> myExtraHosts = new ArrayList<>();

  /** Settings for a new interpreter: the project's base directory bound to /opt/project. */
  public static @NotNull DockerContainerSettings defaultSettings(@NotNull Project project) {
    DockerContainerSettings settings = new DockerContainerSettings();
    String basePath = project.getBasePath();
    if (basePath != null) {
      settings.myVolumeBindings.add(new DockerVolumeBindingImpl(basePath, "/opt/project"));
    }
    return settings;
  }

  public @NotNull List<DockerVolumeBindingImpl> getVolumeBindings() { return myVolumeBindings; }

  public void setVolumeBindings(@NotNull List<DockerVolumeBindingImpl> volumeBindings) { myVolumeBindings = volumeBindings; }

  public @NotNull List<DockerEnvVarImpl> getEnvVars() { return myEnvVars; }

  public void setEnvVars(@NotNull List<DockerEnvVarImpl> envVars) { myEnvVars = envVars; }

  public @NotNull List<DockerPortBindingImpl> getPortBindings() { return myPortBindings; }

  public void setPortBindings(@NotNull List<DockerPortBindingImpl> portBindings) { myPortBindings = portBindings; }

  public boolean isPublishAllPorts() { return myPublishAllPorts; }

  public void setPublishAllPorts(boolean publishAllPorts) { myPublishAllPorts = publishAllPorts; }

  public boolean isNetworkDisabled() { return myNetworkDisabled; }

  public void setNetworkDisabled(boolean networkDisabled) { myNetworkDisabled = networkDisabled; }

  public String getNetworkMode() { return myNetworkMode; }

  public void setNetworkMode(String networkMode) { myNetworkMode = networkMode; }

  public @NotNull List<DockerLinkImpl> getLinks() { return myLinks; }

  public void setLinks(@NotNull List<DockerLinkImpl> links) { myLinks = links; }

  public @NotNull List<DockerExtraHost> getExtraHosts() { return myExtraHosts; }

  public void setExtraHosts(@NotNull List<DockerExtraHost> extraHosts) { myExtraHosts = extraHosts; }

  /** A copy whose lists and their items can be edited without touching this one. */
  @Override
  public DockerContainerSettings clone() {
    DockerContainerSettings copy = new DockerContainerSettings();
    for (DockerVolumeBindingImpl b : myVolumeBindings) copy.myVolumeBindings.add(new DockerVolumeBindingImpl(b.getHostPath(), b.getContainerPath(), b.isReadOnly()));
    for (DockerEnvVarImpl e : myEnvVars) copy.myEnvVars.add(new DockerEnvVarImpl(e.getName(), e.getValue()));
    for (DockerPortBindingImpl p : myPortBindings) copy.myPortBindings.add(new DockerPortBindingImpl(p.getContainerPort(), p.getProtocol(), p.getHostIp(), p.getHostPort()));
    copy.myPublishAllPorts = myPublishAllPorts;
    copy.myNetworkDisabled = myNetworkDisabled;
    copy.myNetworkMode = myNetworkMode;
    for (DockerLinkImpl l : myLinks) copy.myLinks.add(new DockerLinkImpl(l.getName(), l.getAlias()));
    for (DockerExtraHost h : myExtraHosts) copy.myExtraHosts.add(new DockerExtraHost(h.getHostname(), h.getIP()));
    return copy;
  }

  /** The settings as `docker run` options, e.g. {@code -p 127.0.0.1:8080:80 -v /src:/app:ro -e A=1}. */
  public static @NotNull String settingsToCli(@NotNull DockerContainerSettings settings) {
    List<String> options = new ArrayList<>();
    if (settings.myPublishAllPorts) options.add("-P");
    for (DockerPortBindingImpl p : settings.myPortBindings) {
      String hostIp = p.getHostIp(), hostPort = p.getHostPort();
      String value = hostIp != null && !hostIp.isEmpty() ? hostIp + ":" + (hostPort == null ? "" : hostPort) + ":" + p.getContainerPort()
                     : hostPort != null && !hostPort.isEmpty() ? hostPort + ":" + p.getContainerPort()
                     : String.valueOf(p.getContainerPort());
      if (p.getProtocol() != null && !p.getProtocol().isEmpty() && !p.getProtocol().equalsIgnoreCase("tcp")) value += "/" + p.getProtocol();
      options.add("-p " + value);
    }
    if (settings.myNetworkDisabled) {
      options.add("--network none");
    }
    else if (settings.myNetworkMode != null && !settings.myNetworkMode.isEmpty()) {
      options.add("--network " + quote(settings.myNetworkMode));
    }
    for (DockerLinkImpl l : settings.myLinks) {
      options.add("--link " + quote(l.getAlias() == null || l.getAlias().isEmpty() ? l.getName() : l.getName() + ":" + l.getAlias()));
    }
    for (DockerExtraHost h : settings.myExtraHosts) options.add("--add-host " + quote(h.getHostname() + ":" + h.getIP()));
    for (DockerVolumeBindingImpl b : settings.myVolumeBindings) {
      options.add("-v " + quote(b.getHostPath() + ":" + b.getContainerPath() + (b.isReadOnly() ? ":ro" : "")));
    }
    for (DockerEnvVarImpl e : settings.myEnvVars) options.add("-e " + quote(e.getName() + "=" + (e.getValue() == null ? "" : e.getValue())));
    return String.join(" ", options);
  }

  private static @NotNull String quote(@NotNull String value) {
    if (value.isEmpty() || value.chars().anyMatch(c -> Character.isWhitespace(c) || c == '"' || c == '\'')) {
      return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
    return value;
  }
}
