// Stand-in for the IDE platform's GeneralCommandLine: a program, its arguments, working folder and environment, started as a real process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends UserDataHolderBase {
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String myExePath;
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private final ParametersList myParameters = new ParametersList();
  /**
   * UTF-8 here; the IDE platform defaults to the system charset.
   */
  private Charset myCharset = StandardCharsets.UTF_8;
  private boolean myRedirectErrorStream;
  private File myInputFile;

  public GeneralCommandLine() { }

  public GeneralCommandLine(String @NotNull ... command) { this(List.of(command)); }

  public GeneralCommandLine(@NotNull List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public @NotNull String getExePath() { return myExePath == null ? "" : myExePath; }

  public void setExePath(@NotNull String exePath) { myExePath = exePath.trim(); }

  public @NotNull GeneralCommandLine withExePath(@NotNull String exePath) { setExePath(exePath); return this; }

  public @Nullable File getWorkDirectory() { return myWorkDirectory; }

  public void setWorkDirectory(@Nullable String path) { myWorkDirectory = path == null ? null : new File(path); }

  public void setWorkDirectory(@Nullable File directory) { myWorkDirectory = directory; }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable String path) { setWorkDirectory(path); return this; }

  public @NotNull GeneralCommandLine withWorkDirectory(@Nullable File directory) { setWorkDirectory(directory); return this; }

  public @NotNull GeneralCommandLine withWorkingDirectory(@Nullable Path directory) { myWorkDirectory = directory == null ? null : directory.toFile(); return this; }

  /** The variables added to (or overriding) the parent environment. */
  public @NotNull Map<String, String> getEnvironment() { return myEnvironment; }

  public @NotNull GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
    if (environment != null) myEnvironment.putAll(environment);
    return this;
  }

  public @NotNull GeneralCommandLine withEnvironment(@NotNull String key, @NotNull String value) { myEnvironment.put(key, value); return this; }

  public @NotNull ParentEnvironmentType getParentEnvironmentType() { return myParentEnvironmentType; }

  public @NotNull GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) { myParentEnvironmentType = type; return this; }

  public boolean isPassParentEnvironment() { return myParentEnvironmentType != ParentEnvironmentType.NONE; }

  public void setPassParentEnvironment(boolean passParentEnvironment) {
    myParentEnvironmentType = passParentEnvironment ? ParentEnvironmentType.CONSOLE : ParentEnvironmentType.NONE;
  }

  /**
   * Here CONSOLE gives the same map as SYSTEM, this process's own environment; in the IDE platform
   * CONSOLE may load the login shell's environment.
   */
  public @NotNull Map<String, String> getParentEnvironment() { return isPassParentEnvironment() ? System.getenv() : Map.of(); }

  /** The environment the process gets: the parent's (unless turned off) with this command line's variables on top. */
  public @NotNull Map<String, String> getEffectiveEnvironment() {
    Map<String, String> environment = new LinkedHashMap<>(getParentEnvironment());
    environment.putAll(myEnvironment);
    return environment;
  }

  public void addParameter(@NotNull String parameter) { myParameters.add(parameter); }

  public @NotNull GeneralCommandLine addParameters(String @NotNull ... parameters) { myParameters.addAll(parameters); return this; }

  public @NotNull GeneralCommandLine addParameters(@NotNull List<String> parameters) { myParameters.addAll(parameters); return this; }

  public @NotNull GeneralCommandLine withParameters(String @NotNull ... parameters) { addParameters(parameters); return this; }

  public @NotNull GeneralCommandLine withParameters(@NotNull List<String> parameters) { addParameters(parameters); return this; }

  public @NotNull ParametersList getParametersList() { return myParameters; }

  public @NotNull Charset getCharset() { return myCharset; }

  public void setCharset(@NotNull Charset charset) { myCharset = charset; }

  public @NotNull GeneralCommandLine withCharset(@NotNull Charset charset) { setCharset(charset); return this; }

  public boolean isRedirectErrorStream() { return myRedirectErrorStream; }

  public void setRedirectErrorStream(boolean redirectErrorStream) { myRedirectErrorStream = redirectErrorStream; }

  public @NotNull GeneralCommandLine withRedirectErrorStream(boolean redirectErrorStream) { setRedirectErrorStream(redirectErrorStream); return this; }

  public @Nullable File getInputFile() { return myInputFile; }

  public @NotNull GeneralCommandLine withInput(@Nullable File file) { myInputFile = file; return this; }

  /** The program and its arguments. */
  public @NotNull List<String> getCommandLineList(@Nullable String exeName) {
    List<String> commands = new ArrayList<>();
    commands.add(exeName != null ? exeName : getExePath());
    commands.addAll(myParameters.getList());
    return commands;
  }

  public @NotNull String getCommandLineString() { return getCommandLineString(null); }

  public @NotNull String getCommandLineString(@Nullable String exeName) { return ParametersList.join(getCommandLineList(exeName)); }

  public @NotNull String getPreparedCommandLine() { return getCommandLineString(); }

  /** Starts the program as a real process. */
  public @NotNull Process createProcess() throws ExecutionException {
    if (getExePath().isEmpty()) throw new ExecutionException("No program to run is given");
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ExecutionException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist");
    }
    ProcessBuilder builder = toProcessBuilder();
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }

  public @NotNull ProcessBuilder toProcessBuilder() {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    builder.environment().clear();
    builder.environment().putAll(getEffectiveEnvironment());
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    builder.redirectErrorStream(myRedirectErrorStream);
    if (myInputFile != null) builder.redirectInput(myInputFile);
    return builder;
  }

  @Override
  public String toString() { return getCommandLineString(); }
}
