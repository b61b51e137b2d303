// Stand-in for the IDE platform's DockerContainerSettings: how an interpreter's container is started (volume bindings).
package com.intellij.docker.remote;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DockerContainerSettings {
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();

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
}
