// Stand-in for the IDE platform's DockerAgentDeploymentConfigImpl: everything a container is created with.
package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumesFrom;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DockerAgentDeploymentConfigImpl {
  private final String myImageId;
  private final String myContainerName;
  private String[] myEntrypoint;
  private String[] myCommand;
  private String myWorkingDir;
  private List<DockerVolumesFrom> myVolumesFrom = new ArrayList<>();
  private List<String> myEnvs = new ArrayList<>();
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();
  private boolean myPublishAllPorts;
  private Map<String, List<String>> myPortBindings = new LinkedHashMap<>();
  private Set<String> myExposedPorts = new LinkedHashSet<>();
  private boolean myNetworkDisabled;
  private String myNetworkMode;
  private List<DockerLinkImpl> myLinks = new ArrayList<>();
  private List<String> myExtraHosts = new ArrayList<>();

  /** A container of the image; a null name lets the engine choose one. */
  public DockerAgentDeploymentConfigImpl(@NotNull String imageId, @Nullable String containerName) {
    myImageId = imageId;
    myContainerName = containerName;
  }

  public @NotNull String getImageId() { return myImageId; }

  public @Nullable String getContainerName() { return myContainerName; }

  public String @Nullable [] getEntrypoint() { return myEntrypoint; }

  public String @Nullable [] getCommand() { return myCommand; }

  public @Nullable String getWorkingDir() { return myWorkingDir; }

  public @NotNull List<DockerVolumesFrom> getVolumesFrom() { return myVolumesFrom; }

  public @NotNull List<String> getEnvs() { return myEnvs; }

  public @NotNull List<DockerVolumeBindingImpl> getVolumeBindings() { return myVolumeBindings; }

  public boolean isPublishAllPorts() { return myPublishAllPorts; }

  public @NotNull Map<String, List<String>> getPortBindings() { return myPortBindings; }

  public @NotNull Set<String> getExposedPorts() { return myExposedPorts; }

  public boolean isNetworkDisabled() { return myNetworkDisabled; }

  public @Nullable String getNetworkMode() { return myNetworkMode; }

  public @NotNull List<DockerLinkImpl> getLinks() { return myLinks; }

  public @NotNull List<String> getExtraHosts() { return myExtraHosts; }

  public @NotNull DockerAgentDeploymentConfigImpl withEntrypoint(String @NotNull [] entrypoint) { myEntrypoint = entrypoint; return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withCommand(String @NotNull [] command) { myCommand = command; return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withWorkingDir(@NotNull String workingDir) { myWorkingDir = workingDir; return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withVolumesFrom(DockerVolumesFrom @NotNull [] volumesFrom) {
    myVolumesFrom = new ArrayList<>(Arrays.asList(volumesFrom));
    return this;
  }

  public @NotNull DockerAgentDeploymentConfigImpl withEnvs(@NotNull List<String> envs) { myEnvs = new ArrayList<>(envs); return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withVolumeBindings(@NotNull List<DockerVolumeBindingImpl> bindings) {
    myVolumeBindings = new ArrayList<>(bindings);
    return this;
  }

  public @NotNull DockerAgentDeploymentConfigImpl withPublishAllPorts(boolean publishAllPorts) { myPublishAllPorts = publishAllPorts; return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withPortBindings(@NotNull Map<String, List<String>> portBindings) {
    myPortBindings = new LinkedHashMap<>(portBindings);
    return this;
  }

  public @NotNull DockerAgentDeploymentConfigImpl withExposedPorts(@NotNull Set<String> exposedPorts) {
    myExposedPorts = new LinkedHashSet<>(exposedPorts);
    return this;
  }

  public @NotNull DockerAgentDeploymentConfigImpl withNetworkDisabled(boolean networkDisabled) { myNetworkDisabled = networkDisabled; return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withNetworkMode(@NotNull String networkMode) { myNetworkMode = networkMode; return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withLinks(@NotNull List<DockerLinkImpl> links) { myLinks = new ArrayList<>(links); return this; }

  public @NotNull DockerAgentDeploymentConfigImpl withExtraHosts(@NotNull List<String> extraHosts) { myExtraHosts = new ArrayList<>(extraHosts); return this; }

  @Override
  public String toString() {
    return "image=" + myImageId + (myContainerName == null ? "" : ", name=" + myContainerName) +
           ", entrypoint=" + Arrays.toString(myEntrypoint) + ", command=" + Arrays.toString(myCommand) + ", workingDir=" + myWorkingDir +
           ", volumeBindings=" + myVolumeBindings.size() + ", envs=" + myEnvs.size() + ", exposedPorts=" + myExposedPorts +
           ", publishAllPorts=" + myPublishAllPorts + ", networkDisabled=" + myNetworkDisabled + ", networkMode=" + myNetworkMode +
           ", links=" + myLinks.size() + ", extraHosts=" + myExtraHosts;
  }
}
