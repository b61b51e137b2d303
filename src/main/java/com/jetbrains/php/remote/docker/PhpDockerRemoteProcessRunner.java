/*
 * Runs a command line from a PHP remote interpreter inside a new Docker container built from the
 * interpreter's image. Both entry paths resolve Docker credentials from the SDK data, open a
 * runtime through PhpDockerProcessUtil, and build a base config in createContainerConfig from the
 * command's executable, arguments, working directory and environment. getProcessOutput adds only
 * the stored volume bindings and returns the collected output. startRemoteProcess also applies
 * stored env vars, ports, network, links, extra hosts and extra path mappings, and returns a live
 * process. Docker not-found, server-error, IO and runtime failures are converted through
 * DockerUtil helpers and rethrown.
 */
package com.jetbrains.php.remote.docker;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.ExtraHostsBuilder;
import com.intellij.docker.remote.run.common.PortsBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerAgentDeploymentConfigImpl;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remoteRunRuntime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.docker.remoteRunRuntime.WrappedNotFoundException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDockerRemoteProcessRunner extends PhpRemoteProcessRunner {
  private final static Logger LOG = Logger.getInstance(PhpDockerRemoteProcessRunner.class);

  /**
   * One shared instance serves every caller; the class holds no per-call state, only this field
   * and the logger.
   */
  private static final PhpDockerRemoteProcessRunner ourInstance = new PhpDockerRemoteProcessRunner();

  public static @NotNull PhpRemoteProcessRunner getInstance() {
    return ourInstance;
  }

  @Override
  public @NotNull ProcessOutput getProcessOutput(@NotNull Project project,
                                                 @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                 @NotNull GeneralCommandLine commandLine,
                                                 @NotNull String title,
                                                 @Nullable JComponent component) throws ExecutionException {
    // SDK data without Docker credentials cannot run here, so it is rejected before any runtime or
    // container work starts.
    DockerCredentialsHolder docker = DockerCredentialsHolder.tryGetDockerCredentials(sdkData);
    if (docker == null) {
      throw new IllegalArgumentException();
    }

    ProcessOutput output;

    try {
      RemoteDockerRuntime runtime = PhpDockerProcessUtil.createDockerRuntime(docker, project);
      // Helper-container volumes are mounted and no custom env vars are passed, so stored env
      // vars, ports and network settings are not applied on this path.
      DockerAgentDeploymentConfigImpl config = createContainerConfig(runtime, commandLine, docker.getImageName(), null, true);

      DockerContainerSettings containerSettings = PhpDockerContainerSettingsManager.getInstance(project)
        .getSettings(sdkData.getInterpreterId());
      // A binding whose host path is null or empty is skipped; if every binding is skipped, an
      // empty volume list is still set on the config.
      if (containerSettings != null && !containerSettings.getVolumeBindings().isEmpty()) {
        VolumesBuilder builder = VolumesBuilder.builder();
        for (DockerVolumeBinding volumeBinding : containerSettings.getVolumeBindings()) {
          String hostPath = volumeBinding.getHostPath();
          if (StringUtil.isNotEmpty(hostPath)) {
            builder.addBoundVolume(volumeBinding.getContainerPath(), hostPath, volumeBinding.isReadOnly());
          }
        }
        config.withVolumeBindings(builder.build());
      }

      RemoteDockerApplicationRuntime applicationRuntime = RemoteDockerApplicationRuntime.createWithPullImage(runtime, config);
      // The output is returned as it comes; a non-zero exit code is not turned into an exception
      // here.
      output = applicationRuntime.startAndGetOutput();
    }
    catch (WrappedNotFoundException e) {
      // The image name is passed along so the reported error names the image that was requested.
      throw DockerUtil.propagateNotFoundException(e, docker.getImageName());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }

    return output;
  }

  /**
   * The command's executable becomes the entrypoint and its parameters become the command, so the
   * container runs exePath with those arguments rather than the image's own entrypoint.
   */
  private static @NotNull DockerAgentDeploymentConfigImpl createContainerConfig(@NotNull RemoteDockerRuntime runtime,
                                                                               @NotNull GeneralCommandLine commandLine,
                                                                               @NotNull String imageId,
                                                                               @Nullable List<DockerEnvVarImpl> customEnvVars,
                                                                               boolean useHelpersContainerVolumes)
    throws IOException, ServerRuntimeException {
    DockerAgentDeploymentConfigImpl config = new DockerAgentDeploymentConfigImpl(imageId, null)
      .withEntrypoint(new String[]{commandLine.getExePath()});

    final File workingDirectory = commandLine.getWorkDirectory();
    if (workingDirectory != null) {
      // The host working directory is only converted to forward slashes, not translated through
      // any path mapping, so the same path is used inside the container.
      config.withWorkingDir(DockerUtil.toUnixPath(workingDirectory.getPath()));
    }

    config.withCommand(commandLine.getParametersList().getArray());

    if (useHelpersContainerVolumes) {
      // Only startRemoteProcessWithoutHelpers passes false here; every other entry point mounts
      // volumes from the helpers container.
      config.withVolumesFrom(PhpDockerHelpersManager.getHelpersContainerVolumesFrom(runtime));
    }

    // Variables are collected in order: the JETBRAINS_REMOTE_RUN=1 marker, then the command line's
    // own environment, then the optional custom variables.
    EnvsBuilder envsBuilder = EnvsBuilder.builder().addEnv("JETBRAINS_REMOTE_RUN", "1")
      .addEnvs(commandLine.getEnvironment());
    if (customEnvVars != null) {
      envsBuilder.addEnvs(customEnvVars);
    }
    // Only the explicit variables are passed on; the parent environment is not.
    config.withEnvs(envsBuilder.withPassParentEnvironment(false).buildEnvs());
    return config;
  }

  @Override
  public @NotNull Process getRemoteProcess(@NotNull Project project,
                                           @NotNull PhpRemoteSdkAdditionalData sdkData,
                                           @NotNull GeneralCommandLine commandLine,
                                           PathMappingSettings.PathMapping @NotNull ... additionalMappings) throws ExecutionException {
    return startRemoteProcess(project, sdkData, commandLine, true, additionalMappings);
  }

  @Override
  public @NotNull Process getRemoteBackgroundProcess(@NotNull Project project,
                                                     @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                     @NotNull GeneralCommandLine commandLine,
                                                     PathMappingSettings.PathMapping @NotNull ... additionalMappings) throws ExecutionException {
    // Background and foreground launches take the same route, both with helper volumes mounted.
    return startRemoteProcess(project, sdkData, commandLine, true, additionalMappings);
  }

  @Override
  public @NotNull Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                           @NotNull PhpRemoteSdkAdditionalData data,
                                                           @NotNull GeneralCommandLine commandLine) throws ExecutionException {
    // No additional mappings are passed, so only stored volume bindings are mounted, and
    // helper-container volumes are left out.
    return startRemoteProcess(project, data, commandLine, false);
  }

  private static @NotNull RemoteProcess startRemoteProcess(@NotNull Project project,
                                                           @NotNull PhpRemoteSdkAdditionalData sdkData,
                                                           @NotNull GeneralCommandLine commandLine,
                                                           boolean useHelpersContainerVolumes,
                                                           PathMappingSettings.PathMapping @NotNull ... mappings) throws ExecutionException {
    DockerCredentialsHolder docker = DockerCredentialsHolder.tryGetDockerCredentials(sdkData);
    if (docker == null) {
      throw new IllegalArgumentException();
    }

    // Settings are null when none are stored for this interpreter id; each later use checks for
    // that, leaving volumes and ports empty and network, links and extra hosts unset.
    DockerContainerSettings containerSettings = PhpDockerContainerSettingsManager.getInstance(project)
      .getSettings(sdkData.getInterpreterId());

    DockerExecProcess process;

    try {
      RemoteDockerRuntime runtime = PhpDockerProcessUtil.createDockerRuntime(docker, project);

      // Stored env vars go through createContainerConfig, so they are added after the command
      // line's own environment.
      List<DockerEnvVarImpl> envVars = containerSettings == null ? null : containerSettings.getEnvVars();
      DockerAgentDeploymentConfigImpl config = createContainerConfig(runtime, commandLine, docker.getImageName(), envVars, useHelpersContainerVolumes);

      final VolumesBuilder volumesBuilder = VolumesBuilder.builder();
      if (containerSettings != null) {
        volumesBuilder.addBoundVolumes(containerSettings.getVolumeBindings());
      }
      // bind mounts for additional mapping settings
      for (PathMappingSettings.PathMapping mapping : mappings) {
        // The remote root is the container path and the local root the host path; for example,
        // local /tmp/abc with remote /opt/abc mounts that host folder at /opt/abc. Unlike
        // getProcessOutput, empty host paths are not filtered out here.
        volumesBuilder.addBoundVolume(mapping.getRemoteRoot(), mapping.getLocalRoot());
      }
      config.withVolumeBindings(volumesBuilder.build());

      final PortsBuilder portsBuilder = PortsBuilder.builder();
      if (containerSettings != null) portsBuilder.addPortBindings(containerSettings.getPortBindings());
      // Publish-all takes precedence, and the explicit port bindings are then not set; exposed
      // ports are still built from the stored bindings either way.
      if (containerSettings != null && containerSettings.isPublishAllPorts()) {
        config.withPublishAllPorts(true);
      }
      else {
        config.withPortBindings(portsBuilder.buildPortBindings());
      }
      config.withExposedPorts(portsBuilder.buildExposedPorts());

      if (containerSettings != null) {
        // Disabling the network wins over any configured mode, and an empty mode leaves the
        // network mode unset.
        if (containerSettings.isNetworkDisabled()) {
          config.withNetworkDisabled(true);
        }
        else {
          String networkMode = containerSettings.getNetworkMode();
          if (StringUtil.isNotEmpty(networkMode)) config.withNetworkMode(networkMode);
        }
      }

      if (containerSettings != null) config.withLinks(containerSettings.getLinks());

      if (containerSettings != null) {
        final ExtraHostsBuilder extraHostsBuilder = ExtraHostsBuilder.builder();
        extraHostsBuilder.addExtraHosts(containerSettings.getExtraHosts());
        config.withExtraHosts(extraHostsBuilder.build());
      }

      // The guard avoids building the config's string form unless debug logging is on.
      if (LOG.isDebugEnabled()) {
        LOG.debug("Create container with: " + config);
      }
      process = DockerExecProcess.Factory.startProcessWithRemove(runtime, config);
    }
    catch (WrappedNotFoundException e) {
      throw DockerUtil.propagateNotFoundException(e, docker.getImageName());
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (IOException | ServerRuntimeException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }

    return process;
  }
}
