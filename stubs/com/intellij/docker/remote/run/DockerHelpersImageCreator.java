// Stand-in for the IDE platform's DockerHelpersImageCreator: builds the image and container that carry helper scripts.
package com.intellij.docker.remote.run;

import com.intellij.docker.agent.settings.DockerVolumesFrom;
import com.intellij.docker.compose.service.commands.SharedVolume;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.remoteServer.util.ServerRuntimeException;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class DockerHelpersImageCreator {
  private final String myServiceName;
  private final String myVersionLabel;
  private final String myHelpersPath;
  private final String myHelpersEnvVar;
  private final String myVolumeName;

  protected DockerHelpersImageCreator(String serviceName, String versionLabel, String helpersPath, String helpersEnvVar, String volumeName) {
    myServiceName = serviceName;
    myVersionLabel = versionLabel;
    myHelpersPath = helpersPath;
    myHelpersEnvVar = helpersEnvVar;
    myVolumeName = volumeName;
  }

  protected abstract @NotNull List<File> getHelpersRoots() throws IOException;

  /** Needs the helpers container on a Docker engine; there is no engine here, so this always fails. */
  public DockerVolumesFrom @NotNull [] getHelpersContainerVolumesFrom(RemoteDockerRuntime server) throws IOException, ServerRuntimeException {
    getHelpersRoots();
    throw new ServerRuntimeException("No Docker engine is available to create the " + myServiceName + " container");
  }

  /** Needs the helpers volume filled on a Docker engine; there is no engine here, so this always fails. */
  public @NotNull SharedVolume getHelpersContainerSharedVolume(RemoteDockerRuntime server) throws IOException, ServerRuntimeException {
    getHelpersRoots();
    throw new ServerRuntimeException("No Docker engine is available to fill the " + myVolumeName + " volume at " + myHelpersPath);
  }
}
