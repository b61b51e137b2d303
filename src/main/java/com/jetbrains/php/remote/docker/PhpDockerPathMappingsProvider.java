/*
 * Supplies path mappings for PHP remote interpreters that run through Docker, built from the
 * container's volume bindings. The IDE asks accepts whether this provider applies, then calls
 * getPathMappingSettings, which looks up the container settings stored under the interpreter id
 * and turns each host/container volume pair into one mapping.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.ext.PathMappingProviderEx;
import com.intellij.remote.ext.PathMappingType;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerPathMappingsProvider extends PathMappingProviderEx {
  /**
   * One shared mapping type with the read-only icon, so mappings from this provider show as coming
   * from Docker volumes.
   */
  private static final PathMappingType DOCKER = new PathMappingType(AllIcons.Ide.Readonly, PhpBundle.messagePointer("tooltip.from.volumes", "Docker"));

  @Override
  public @NotNull PathMappingType getMappingType() {
    return DOCKER;
  }

  @Override
  public @NotNull String getProviderPresentableName(@NotNull RemoteSdkAdditionalData data) {
    return "Docker Container Settings";
  }

  @Override
  public boolean accepts(@Nullable RemoteSdkAdditionalData credentials) {
    // Both checks are needed: only PHP remote data carries the interpreter id used later, and the
    // connection type must be the Docker singleton; null fails the instanceof check.
    return credentials instanceof PhpRemoteSdkAdditionalData &&
           credentials.getRemoteConnectionType() == DockerCredentialsType.getInstance();
  }

  @Override
  public @NotNull PathMappingSettings getPathMappingSettings(@NotNull Project project, @NotNull RemoteSdkAdditionalData data) {
    PathMappingSettings pathMappingSettings = new PathMappingSettings();
    // Data of any other kind gets an empty settings object rather than null, since the result is
    // declared not-null.
    if (!(data instanceof PhpRemoteSdkAdditionalData)) return pathMappingSettings;

    String interpreterId = ((PhpRemoteSdkAdditionalData)data).getInterpreterId();
    DockerContainerSettings settings = PhpDockerContainerSettingsManager.getInstance(project).getSettings(interpreterId);
    // With no stored settings for this interpreter id the result is also empty; otherwise mappings
    // are added in the order of the volume bindings.
    if (settings != null) {
      for (DockerVolumeBindingImpl binding : settings.getVolumeBindings()) {
        pathMappingSettings.addMapping(binding.getHostPath(), binding.getContainerPath());
      }
    }

    return pathMappingSettings;
  }
}
