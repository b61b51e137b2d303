// Stand-in for the IDE platform's AbstractServiceCmd: a `docker compose` subcommand on one service, set up step by step.
package com.intellij.docker.compose.service.commands;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.KillableColoredProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The files, service, working directory, entrypoint, command and environment of the container, the environment of the Compose
 * process itself, volumes and subcommand options. Running it needs the Docker engine.
 */
public abstract class AbstractServiceCmd<T extends AbstractServiceCmd<T>> {
  private final RemoteDockerRuntime myRuntime;
  private final String mySubcommand;
  private List<String> myConfigurationPaths = new ArrayList<>();
  private String myServiceName;
  private String myWorkingDir;
  private String[] myEntrypoint;
  private String[] myCommand;
  private Map<String, String> myEnvironment = new LinkedHashMap<>();
  private List<DockerEnvVarImpl> myEnvs = new ArrayList<>();
  private List<DockerVolumeBindingImpl> myVolumes = new ArrayList<>();
  private SharedVolume mySharedVolume;
  private List<String> mySubcommandOptions = new ArrayList<>();
  private boolean mySaveAllDocuments = true;

  protected AbstractServiceCmd(@NotNull RemoteDockerRuntime runtime, @NotNull String subcommand) {
    myRuntime = runtime;
    mySubcommand = subcommand;
  }

  @SuppressWarnings("unchecked")
  protected final T self() { return (T)this; }

  public @NotNull RemoteDockerRuntime getRuntime() { return myRuntime; }

  /** The Compose subcommand, e.g. "run". */
  public @NotNull String getSubcommand() { return mySubcommand; }

  public @NotNull List<String> getConfigurationPaths() { return myConfigurationPaths; }

  public @Nullable String getServiceName() { return myServiceName; }

  public @Nullable String getWorkingDir() { return myWorkingDir; }

  public String @Nullable [] getEntrypoint() { return myEntrypoint; }

  public String @Nullable [] getCommand() { return myCommand; }

  public @NotNull Map<String, String> getEnvironment() { return myEnvironment; }

  public @NotNull List<DockerEnvVarImpl> getEnvs() { return myEnvs; }

  public @NotNull List<DockerVolumeBindingImpl> getVolumes() { return myVolumes; }

  public @Nullable SharedVolume getSharedVolume() { return mySharedVolume; }

  public @NotNull List<String> getSubcommandOptions() { return mySubcommandOptions; }

  public boolean isSaveAllDocuments() { return mySaveAllDocuments; }

  public @NotNull T withConfigurationPath(@NotNull List<String> configurationPaths) { myConfigurationPaths = new ArrayList<>(configurationPaths); return self(); }

  public @NotNull T withServiceName(@Nullable String serviceName) { myServiceName = serviceName; return self(); }

  public @NotNull T withWorkingDir(@NotNull String workingDir) { myWorkingDir = workingDir; return self(); }

  public @NotNull T withEntrypoint(String @NotNull [] entrypoint) { myEntrypoint = entrypoint; return self(); }

  public @NotNull T withCommand(String @NotNull [] command) { myCommand = command; return self(); }

  /** The container's environment. */
  public @NotNull T withEnvironment(@NotNull Map<String, String> environment) { myEnvironment = new LinkedHashMap<>(environment); return self(); }

  /** The environment of the Compose process (e.g. variables the Compose files refer to). */
  public @NotNull T withEnvs(@NotNull List<DockerEnvVarImpl> envs) { myEnvs = new ArrayList<>(envs); return self(); }

  public @NotNull T withVolumes(@NotNull List<DockerVolumeBindingImpl> volumes) { myVolumes = new ArrayList<>(volumes); return self(); }

  public @NotNull T withSharedVolume(@NotNull SharedVolume sharedVolume) { mySharedVolume = sharedVolume; return self(); }

  public @NotNull T withSubcommandOptions(@NotNull List<String> options) { mySubcommandOptions = new ArrayList<>(options); return self(); }

  /** Whether the IDE's open documents are saved before the command runs. */
  public @NotNull T withSaveAllDocuments(boolean saveAllDocuments) { mySaveAllDocuments = saveAllDocuments; return self(); }

  /** Runs the subcommand against the runtime's engine; there is no Docker engine here, so this always fails. */
  public @NotNull KillableColoredProcessHandler execute() throws ExecutionException {
    throw new ExecutionException("No Docker engine is available to " + mySubcommand + " service " + myServiceName);
  }
}
