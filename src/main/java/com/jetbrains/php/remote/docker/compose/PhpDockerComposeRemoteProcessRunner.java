/*
 * Runs PHP command lines inside a Docker Compose service, either as a one-off `run` container, an
 * `exec` into an already running container, or an `up` of the services. getProcessOutput runs a
 * command to completion and captures its output. getRemoteProcess, getRemoteBackgroundProcess and
 * startRemoteProcessWithoutHelpers all go through startRemoteProcess and
 * buildDockerComposeCommand, which pick the compose subcommand from getDockerComposeCommand.
 * fillSettings maps a GeneralCommandLine onto any service command. Helpers reach the container
 * either by copying an archive in (exec) or through a shared volume (run/up). Non-verbose output
 * handlers send the decoded colored text through a PhpDockerComposePrefixProcessor.
 */
package com.jetbrains.php.remote.docker.compose;

import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.compose.configuration.beans.DockerComposeConfigurationParser;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.RestartPolicy;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;
import com.intellij.docker.compose.service.DockerComposeServiceClient;
import com.intellij.docker.compose.service.commands.AbstractServiceCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceExecCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceRunCmd;
import com.intellij.docker.compose.service.commands.ComposeServiceUpCmd;
import com.intellij.docker.remote.DockerComposeContainerUtil;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.remote.ColoredRemoteProcessHandler;
import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.text.VersionComparatorUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.remote.PhpRemoteProcessRunner;
import com.jetbrains.php.remote.PhpRemoteTransfer;
import com.jetbrains.php.remote.docker.PhpDockerHelpersManager;
import com.jetbrains.php.remote.docker.PhpDockerProcessUtil;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkTypeData;
import com.jetbrains.php.run.PhpExternalExecutionException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Process runner for SDKs whose connection credentials are a DockerComposeCredentialsHolder;
 * callers reach it through the shared instance held in ourInstance.
 */
public class PhpDockerComposeRemoteProcessRunner extends PhpRemoteProcessRunner {
  private static final Logger LOG = Logger.getInstance(PhpDockerComposeRemoteProcessRunner.class);
  private static final PhpDockerComposeRemoteProcessRunner ourInstance = new PhpDockerComposeRemoteProcessRunner();
  /**
   * Ids of containers that buildDockerComposeCommand has already copied helpers into. Ids are
   * added and never removed in this class, so exec starts copy helpers at most once per container
   * id for the life of the shared instance.
   */
  private final Set<String> myContainersWithHelpers = new HashSet<>();

  @NotNull
  public static PhpRemoteProcessRunner getInstance() {
    return ourInstance;
  }

  /**
   * Runs the command line synchronously and returns its captured output. Unlike
   * getDockerComposeCommand, it ignores the registry switch and only chooses between exec and run.
   * It casts the SDK type data to PhpDockerComposeTypeData, so it must only be called for compose
   * SDKs.
   */
  @NotNull
  public ProcessOutput getProcessOutput(@NotNull final Project project,
                                        @NotNull final PhpRemoteSdkAdditionalData sdkData,
                                        @NotNull final GeneralCommandLine commandLine,
                                        @NotNull final String title,
                                        @Nullable final JComponent component)
    throws ExecutionException, InterruptedException {
    DockerComposeCredentialsHolder docker = PhpDockerProcessUtil.tryGetDockerCredentials(sdkData);
    // Without compose credentials there is no service to run in, so the call fails at once with an
    // IllegalArgumentException that carries no message.
    if (docker == null) {
      throw new IllegalArgumentException();
    }

    try {
      final RemoteDockerRuntime dockerRuntime = PhpDockerProcessUtil.createDockerRuntime(docker, project);
      final DockerComposeServiceClient serviceClient = DockerComposeServiceClient.getInstance(dockerRuntime);

      AbstractServiceCmd<?> cmd = ((PhpDockerComposeTypeData)sdkData.getTypeData())
        .getCommand()
        .equals(PhpDockerComposeStartCommand.EXEC)
                                  ? serviceClient.execServiceCmd()
                                  : serviceClient.runServiceCmd();

      // Passing true makes the executable the entrypoint and leaves only the parameters as the
      // command.
      fillSettings(commandLine, docker, cmd, true);

      // Both branches get the helpers shared volume; the exec branch also copies helpers in,
      // because an existing container may not have that volume mounted.
      cmd.withSharedVolume(PhpDockerHelpersManager.getHelpersContainerSharedVolume(dockerRuntime));

      BaseProcessHandler<?> processHandler;
      if (cmd instanceof ComposeServiceRunCmd) {
        // A one-off container must not restart and is removed after it exits, so repeated calls
        // don't leave stopped containers behind.
        processHandler = ((ComposeServiceRunCmd)cmd)
          .withRestartPolicy(RestartPolicy.noRestart())
          .withRemove(true)
          .execute();
      }
      else {
        DockerAgentContainer container = DockerComposeContainerUtil.findContainerByServiceName(project, dockerRuntime, docker, true);
        // Exec needs a container that already exists for the service; when none is found, the
        // error message says the container failed to start.
        if (container == null) {
          throw new PhpExternalExecutionException(PhpBundle.message("docker.compose.failed.to.start.container"));
        }
        String remotePath = sdkData.getHelpersPath();
        // Unlike buildDockerComposeCommand, this path copies helpers on every call and does not
        // record the container in myContainersWithHelpers.
        copyHelpers(container, remotePath);
        // Replaces the command set by fillSettings with the full command line, executable
        // included, and adds -T so that docker compose exec allocates no pseudo-TTY for this
        // captured, non-interactive run.
        processHandler = ((ComposeServiceExecCmd)cmd
          .withCommand(commandLine.getCommandLineList(commandLine.getExePath()).toArray(String[]::new)))
          .withSubcommandOptions(Collections.singletonList("-T"))
          .execute();
      }
      // runProcess blocks until the process ends and collects stdout, stderr and the exit code.
      CapturingProcessRunner processRunner = new CapturingProcessRunner(processHandler);
      return processRunner.runProcess();
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (ServerRuntimeException | IOException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
    catch (UndeclaredThrowableException e) {
      throw DockerUtil.propagateRuntimeExceptionCause(e, InterruptedException.class);
    }
  }

  /**
   * Copies the local helpers root into a temporary directory named after the last segment of
   * remotePath, then uploads it into the parent of remotePath so that it lands exactly at
   * remotePath. For example, with remotePath "/opt/.phpstorm_helpers", the folder
   * tmp/.phpstorm_helpers is uploaded into "/opt". The temporary directory is deleted in finally,
   * even when the upload fails.
   */
  private static void copyHelpers(DockerAgentContainer container, String remotePath) throws IOException {
    File tempDirectory = FileUtil.createTempDirectory("phpstorm-helpers-docker-compose", "", false);
    try {
      File newHelpersDir = new File(tempDirectory.getPath() + "/" + PathUtil.getFileName(remotePath));
      FileUtil.copyDir(new File(PhpRemoteTransfer.getHelpersRoot().getPath()), newHelpersDir);
      container.copyArchiveToContainer(PathUtil.getParentPath(remotePath), newHelpersDir.getPath());
    }
    finally {
      FileUtil.delete(tempDirectory);
    }
  }

  /**
   * Copies the compose files, service name, working directory, command and environment onto a
   * service command. With exe "php" and parameters ["-v"], overwriteEntrypoint true gives
   * entrypoint ["php"] and command ["-v"], while false gives command ["php", "-v"] and leaves the
   * entrypoint alone.
   */
  public static void fillSettings(@NotNull GeneralCommandLine commandLine,
                                  @NotNull DockerComposeCredentialsHolder docker,
                                  @NotNull AbstractServiceCmd<?> service,
                                  boolean overwriteEntrypoint) {
    service.withConfigurationPath(docker.getComposeFilePaths());
    service.withServiceName(docker.getComposeServiceName());
    File workingDir = commandLine.getWorkDirectory();
    // A null working directory keeps the service's own default. Otherwise the path is converted to
    // Unix form for the Linux container.
    if (workingDir != null) {
      service.withWorkingDir(DockerUtil.toUnixPath(workingDir.getPath()));
    }
    List<String> params = new ArrayList<>();
    if (overwriteEntrypoint) {
      service.withEntrypoint(new String[]{commandLine.getExePath()});
    }
    else {
      params.add(commandLine.getExePath());
    }
    params.addAll(commandLine.getParametersList().getList());
    service.withCommand(ArrayUtil.toStringArray(params));
    Map<String, String> newEnvs = new HashMap<>();
    // The marker variable goes in first, so a variable of the same name from the command line
    // overrides it.
    newEnvs.put("JETBRAINS_REMOTE_RUN", "1");
    newEnvs.putAll(commandLine.getEnvironment());
    service.withEnvironment(newEnvs);
    // Environment from the compose credentials is passed separately through withEnvs, next to the
    // per-run variables set above.
    service.withEnvs(DockerComposeContainerUtil.getEnvs(docker));
  }

  /**
   * Foreground start: helpers are provided and document saving is left as the command's default.
   */
  @NotNull
  public Process getRemoteProcess(@NotNull Project project,
                                  @NotNull PhpRemoteSdkAdditionalData sdkData,
                                  @NotNull GeneralCommandLine commandLine,
                                  PathMappingSettings.@NotNull PathMapping ... additionalMappings) throws ExecutionException {
    PhpDockerComposeStartCommand command = getDockerComposeCommand(sdkData);
    return startRemoteProcess(project, sdkData, commandLine, true, command, false, additionalMappings);
  }

  /**
   * The "php.use.docker.compose.up" registry flag forces UP for every SDK. Otherwise the command
   * stored in compose type data is used, and any other type data falls back to RUN.
   */
  @NotNull
  public static PhpDockerComposeStartCommand getDockerComposeCommand(@NotNull PhpRemoteSdkAdditionalData sdkData) {
    if (Registry.is("php.use.docker.compose.up")) {
      return PhpDockerComposeStartCommand.UP;
    }
    else {
      PhpRemoteSdkTypeData typeData = sdkData.getTypeData();
      PhpDockerComposeStartCommand command = typeData instanceof PhpDockerComposeTypeData
                                             ? ((PhpDockerComposeTypeData) typeData).getCommand()
                                             : PhpDockerComposeStartCommand.RUN;
      return command;
    }
  }

  /**
   * Background processes are reported as unsupported for compose, whatever the SDK.
   */
  public boolean canRunBackgroundProcess(@NotNull Project project, @NotNull PhpRemoteSdkAdditionalData sdkData) {
    return false;
  }

  /**
   * Starts without helpers and turns off saving all documents, passing any additional mappings
   * through.
   */
  @NotNull
  public Process getRemoteBackgroundProcess(@NotNull Project project,
                                            @NotNull PhpRemoteSdkAdditionalData sdkData,
                                            @NotNull GeneralCommandLine commandLine,
                                            PathMappingSettings.@NotNull PathMapping ... additionalMappings) throws ExecutionException {
    return startRemoteProcess(project, sdkData, commandLine, false, getDockerComposeCommand(sdkData), true,
                              additionalMappings);
  }

  /**
   * Builds the compose command, executes it and returns only the underlying Process. The handler
   * is used here just to log the command line and is then dropped.
   */
  @NotNull
  private Process startRemoteProcess(@NotNull Project project,
                                     @NotNull PhpRemoteSdkAdditionalData sdkData,
                                     @NotNull GeneralCommandLine commandLine,
                                     boolean withHelpers,
                                     @NotNull final PhpDockerComposeStartCommand command,
                                     boolean preventSavingAllDocuments,
                                     PathMappingSettings.@NotNull PathMapping ... additionalMappings) throws ExecutionException {
    DockerComposeCredentialsHolder docker = PhpDockerProcessUtil.tryGetDockerCredentials(sdkData);
    if (docker == null) {
      throw new IllegalArgumentException();
    }
    try {
      RemoteDockerRuntime runtime = PhpDockerProcessUtil.createDockerRuntime(docker, project);
      AbstractServiceCmd<?> cmd =
        buildDockerComposeCommand(project, runtime, docker, commandLine, sdkData, withHelpers, command,
                                  preventSavingAllDocuments, additionalMappings);

      final KillableColoredProcessHandler processHandler = cmd.execute();
      LOG.debug("Executing: " + processHandler.getCommandLine());

      return processHandler.getProcess();
    }
    catch (WrappedInternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
    catch (IOException | ServerRuntimeException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  /**
   * Builds, without executing, an exec, run or up command for the service. withHelpers controls
   * whether helpers are supplied. Additional mappings are copied into the container for exec and
   * bound as volumes for run and up.
   */
  @NotNull
  private AbstractServiceCmd<?> buildDockerComposeCommand(@NotNull Project project,
                                                          @NotNull RemoteDockerRuntime dockerRuntime,
                                                          @NotNull DockerComposeCredentialsHolder docker,
                                                          @NotNull GeneralCommandLine commandLine,
                                                          PhpRemoteSdkAdditionalData remoteSdkAdditionalData,
                                                          boolean withHelpers,
                                                          @NotNull final PhpDockerComposeStartCommand command,
                                                          boolean preventSavingAllDocuments, PathMappingSettings.@NotNull PathMapping[] additionalMappings)
    throws IOException, ServerRuntimeException, ExecutionException {
    // Exec reuses a running container of the service, so its existence is checked first.
    if (command == PhpDockerComposeStartCommand.EXEC) {
      DockerAgentContainer container = DockerComposeContainerUtil.findContainerByServiceName(project, dockerRuntime, docker, true);
      if (container == null) {
        throw new PhpExternalExecutionException(PhpBundle.message("docker.compose.failed.to.start.container"));
      }

      final ComposeServiceExecCmd cmd = DockerComposeServiceClient.getInstance(dockerRuntime).execServiceCmd();
      // The compose file version is read only to decide on withSetupWorkingDirectory. For example,
      // "3.7" compares as at least "3.6" and enables it, while "2.4" or an unreadable file (null)
      // leaves it off.
      String version = getComposeVersion(ObjectUtils.tryCast(remoteSdkAdditionalData.connectionCredentials().getCredentials(),
                                                             DockerComposeCredentialsHolder.class));
      if (version != null && VersionComparatorUtil.compare(version, "3.6") >= 0) {
        cmd.withSetupWorkingDirectory(true);
      }

      final List<String> subcommand = new SmartList<>();
      // On Windows no pseudo-TTY is used, both through the command option and the -T subcommand
      // flag.
      if (SystemInfo.isWindows) {
        cmd.withNoPty(true);
        subcommand.add("-T");
      }
      // Container labels give the replica number, with 1 as the default. A scaled service whose
      // found container is replica 2 gets "--index=2" so that exec targets that same container.
      final int index = DockerComposeContainerUtil.getContainerIndex(container.getContainerLabels(), 1);
      if (index != 1) {
        subcommand.add("--index=" + index);
      }
      // Subcommand options are set only when there is at least one, so the common case on
      // non-Windows hosts with replica 1 adds none.
      if (!subcommand.isEmpty()) {
        cmd.withSubcommandOptions(subcommand);
      }

      // Exec cannot replace the entrypoint, so false puts the executable at the front of the
      // command.
      fillSettings(commandLine, docker, cmd, false);

      String containerId = container.getContainerId();
      String remotePath = remoteSdkAdditionalData.getHelpersPath();
      // The container id is recorded only after a successful copy; if copyHelpers throws, the next
      // exec start tries again.
      if (withHelpers && !myContainersWithHelpers.contains(containerId)) {
        copyHelpers(container, remotePath);
        myContainersWithHelpers.add(containerId);
      }

      // An existing container cannot get new bind mounts, so each mapped local root is copied into
      // the container instead.
      for (PathMappingSettings.PathMapping mapping : additionalMappings) {
        container.copyArchiveToContainer(PathUtil.getParentPath(remotePath),
                                         FileUtil.toSystemDependentName(mapping.getLocalRoot()));
      }

      // Background starts pass true here, which turns document saving off for this command.
      if (preventSavingAllDocuments) {
        cmd.withSaveAllDocuments(false);
      }

      return cmd;
    }
    else if (command == PhpDockerComposeStartCommand.RUN) {
      // Run creates a fresh container, so helpers and mappings come in as volumes through
      // configureUpOrRunService.
      final ComposeServiceRunCmd cmd = DockerComposeServiceClient.getInstance(dockerRuntime).runServiceCmd();
      configureUpOrRunService(dockerRuntime, docker, commandLine, withHelpers, additionalMappings, cmd);

      if (preventSavingAllDocuments) {
        cmd.withSaveAllDocuments(false);
      }
      // No restart and removal after exit keep one-off run containers from piling up.
      // withNoDeps(false) leaves the no-deps option off.
      cmd.withRestartPolicy(RestartPolicy.noRestart()).withNoDeps(false).withRemove(true);
      return cmd;
    }
    else {
      // Up gets the same volume and settings setup as run but none of the save, restart or remove
      // options.
      final ComposeServiceUpCmd cmd = DockerComposeServiceClient.getInstance(dockerRuntime).upServicesCmd();
      configureUpOrRunService(dockerRuntime, docker, commandLine, withHelpers, additionalMappings, cmd);
      return cmd;
    }
  }

  /**
   * Returns the declared compose file version. The result is null when there are no credentials,
   * when the parsed configuration is not a DockerComposeConfigurationV2 bean, or when reading the
   * files fails with an IOException.
   */
  @Nullable
  public static String getComposeVersion(@Nullable DockerComposeCredentialsHolder dockerComposeCredentialsHolder) {
    if (dockerComposeCredentialsHolder == null) {
      return null;
    }
    try {
      DockerComposeConfiguration bean = DockerComposeConfigurationParser.newInstance().parseBean(dockerComposeCredentialsHolder.getComposeFilePaths());
      if (!(bean instanceof DockerComposeConfigurationV2)) {
        return null;
      }
      return ((DockerComposeConfigurationV2)bean).getVersion();
    }
    catch (IOException ignored) {
      return null;
    }
  }

  /**
   * Shared setup for run and up. The entrypoint is overwritten, helpers come through the shared
   * helpers volume, and each additional mapping becomes a bound volume from its remote root to its
   * local root in system form. withVolumes is called even when there are no mappings, with an
   * empty set.
   */
  private static void configureUpOrRunService(@NotNull RemoteDockerRuntime dockerRuntime,
                                              @NotNull DockerComposeCredentialsHolder docker,
                                              @NotNull GeneralCommandLine commandLine,
                                              boolean withHelpers,
                                              PathMappingSettings.@NotNull PathMapping[] additionalMappings,
                                              @NotNull AbstractServiceCmd<?> cmd) throws IOException, ServerRuntimeException {
    fillSettings(commandLine, docker, cmd, true);
    if (withHelpers) {
      cmd.withSharedVolume(PhpDockerHelpersManager.getHelpersContainerSharedVolume(dockerRuntime));
    }
    final VolumesBuilder volumesBuilder = VolumesBuilder.builder();
    for (PathMappingSettings.PathMapping mapping : additionalMappings) {
      volumesBuilder.addBoundVolume(mapping.getRemoteRoot(), FileUtil.toSystemDependentName(mapping.getLocalRoot()));
    }
    cmd.withVolumes(volumesBuilder.build());
  }

  /**
   * Verbose output goes through the base class handler. Otherwise a handler is built whose colored
   * output passes through the compose prefix processor.
   */
  @NotNull
  @Override
  public ProcessHandler createRemoteProcessHandler(@NotNull Process process,
                                                   @NotNull String commandTitle,
                                                   @NotNull Charset charset,
                                                   @NotNull PhpRemoteSdkAdditionalData remoteData,
                                                   boolean verbose) {
    if (!verbose) {
      return createNotVerboseHandler(process, commandTitle, charset, remoteData);
    }
    return super.createRemoteProcessHandler(process, commandTitle, charset, remoteData, true);
  }

  /**
   * Uses the same command choice as getRemoteProcess but supplies no helpers and no additional
   * mappings.
   */
  @NotNull
  public Process startRemoteProcessWithoutHelpers(@NotNull Project project,
                                                  @NotNull PhpRemoteSdkAdditionalData data,
                                                  @NotNull GeneralCommandLine commandLine) throws ExecutionException {
    PhpDockerComposeStartCommand command = getDockerComposeCommand(data);
    return startRemoteProcess(project, data, commandLine, false, command, false);
  }

  /**
   * The service name is null when the connection credentials are not compose credentials. A
   * RemoteProcess gets the remote handler, and any other Process gets the killable one.
   */
  @NotNull
  private static ProcessHandler createNotVerboseHandler(@NotNull Process process,
                                                        @NotNull String commandTitle,
                                                        @NotNull Charset charset,
                                                        @NotNull PhpRemoteSdkAdditionalData remoteData) {
    DockerComposeCredentialsHolder credentials =
      ObjectUtils.tryCast(remoteData.connectionCredentials().getCredentials(), DockerComposeCredentialsHolder.class);
    String composeServiceName = credentials != null ? credentials.getComposeServiceName() : null;
    if (process instanceof RemoteProcess) {
      return new MyColoredRemoteProcessHandler((RemoteProcess)process, commandTitle, charset, composeServiceName);
    }
    return new MyColoredKillableRemoteProcessHandler(process, commandTitle, charset, composeServiceName);
  }

  /**
   * Handler for RemoteProcess output. As a ColoredChunksAcceptor it receives decoded ANSI chunks
   * in batches and hands them to a PhpDockerComposePrefixProcessor. That processor was built with
   * the service name and with the base class's coloredTextAvailable as its output callback.
   */
  private static class MyColoredRemoteProcessHandler extends ColoredRemoteProcessHandler<RemoteProcess>
    implements AnsiEscapeDecoder.ColoredChunksAcceptor {
    private final PhpDockerComposePrefixProcessor myProcessor;

    MyColoredRemoteProcessHandler(@NotNull RemoteProcess process,
                                  String commandLine,
                                  Charset charset,
                                  String composeServiceName) {
      super(process, commandLine, charset);
      myProcessor = new PhpDockerComposePrefixProcessor(composeServiceName, (text, key) -> super.coloredTextAvailable(text, key));
    }

    /**
     * Each batch of decoded chunks is passed to the processor as a whole instead of going straight
     * to coloredTextAvailable.
     */
    public void coloredChunksAvailable(@NotNull List<Pair<String, Key>> chunks) {
      myProcessor.accept(chunks);
    }
  }

  /**
   * Same output routing as MyColoredRemoteProcessHandler, for a plain Process, built on a killable
   * handler.
   */
  private static class MyColoredKillableRemoteProcessHandler extends KillableColoredProcessHandler
    implements AnsiEscapeDecoder.ColoredChunksAcceptor {
    private final PhpDockerComposePrefixProcessor myProcessor;

    MyColoredKillableRemoteProcessHandler(@NotNull Process process,
                                          String commandLine,
                                          Charset charset,
                                          String composeServiceName) {
      super(process, commandLine, charset);
      myProcessor = new PhpDockerComposePrefixProcessor(composeServiceName, (text, key) -> super.coloredTextAvailable(text, key));
    }

    /**
     * Batches are forwarded whole to the processor, just as in the remote variant.
     */
    public void coloredChunksAvailable(@NotNull List<Pair<String, Key>> chunks) {
      myProcessor.accept(chunks);
    }
  }
}
