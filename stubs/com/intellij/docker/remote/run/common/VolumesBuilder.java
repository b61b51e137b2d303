// Stand-in for the IDE platform's VolumesBuilder: collects the bind mounts of a container.
package com.intellij.docker.remote.run.common;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class VolumesBuilder {
  private final List<DockerVolumeBindingImpl> myVolumes = new ArrayList<>();

  private VolumesBuilder() {
  }

  public static @NotNull VolumesBuilder builder() { return new VolumesBuilder(); }

  public @NotNull VolumesBuilder addBoundVolume(@NotNull String containerPath, @NotNull String hostPath, boolean readOnly) {
    myVolumes.add(new DockerVolumeBindingImpl(hostPath, containerPath, readOnly));
    return this;
  }

  public @NotNull VolumesBuilder addBoundVolume(@NotNull String containerPath, @NotNull String hostPath) {
    return addBoundVolume(containerPath, hostPath, false);
  }

  public @NotNull VolumesBuilder addBoundVolumes(@NotNull List<DockerVolumeBindingImpl> bindings) {
    for (DockerVolumeBindingImpl binding : bindings) {
      addBoundVolume(binding.getContainerPath(), binding.getHostPath(), binding.isReadOnly());
    }
    return this;
  }

  /** The bindings in the order they were added. */
  public @NotNull List<DockerVolumeBindingImpl> build() { return new ArrayList<>(myVolumes); }
}
