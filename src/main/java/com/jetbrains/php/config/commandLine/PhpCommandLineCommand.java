package com.jetbrains.php.config.commandLine;

import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpConfigurationOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The parts of one PHP command line, in the order the interpreter takes them: the binary, a custom php.ini, the
 * interpreter options ("-d" settings and others), the script and the script's arguments; plus its working directory and
 * environment.
 */
public class PhpCommandLineCommand {
  private final @NotNull String myPhpBinary;
  private @Nullable String myScriptPath;
  private @Nullable String myWorkingDirectory;
  private @Nullable String myCustomIniPath;
  private final List<String> myOptions = new ArrayList<>();
  private final List<String> myArgs = new ArrayList<>();
  /**
   * Insertion order is kept. A later value for the same name replaces the earlier one but keeps
   * its place.
   */
  private final Map<String, String> myEnvs = new LinkedHashMap<>();
  /**
   * The parent environment is passed on unless imported settings turn this off.
   */
  private boolean myPassParentEnvs = true;

  public PhpCommandLineCommand(@NotNull String phpBinary) {
    myPhpBinary = phpBinary;
  }

  public @NotNull String getPhpBinary() {
    return myPhpBinary;
  }

  public void setScript(@Nullable String scriptPath) {
    myScriptPath = scriptPath;
  }

  public @Nullable String getScriptPath() {
    return myScriptPath;
  }

  public void setWorkingDirectory(@Nullable String workingDirectory) {
    // nullize turns an empty string into null, so an empty directory and an unset one mean the
    // same.
    myWorkingDirectory = StringUtil.nullize(workingDirectory);
  }

  public @Nullable String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setCustomIniPath(@Nullable String customIniPath) {
    // An empty ini path becomes null, the same as having no custom php.ini.
    myCustomIniPath = StringUtil.nullize(customIniPath);
  }

  public @Nullable String getCustomIniPath() {
    return myCustomIniPath;
  }

  /**
   * Each option becomes one "-dname=value" interpreter option; options with a blank name are left out.
   */
  public void addConfigurationOptions(@NotNull List<PhpConfigurationOption> options) {
    for (PhpConfigurationOption option : options) {
      String text = option.getText();
      // Only options whose text is empty are skipped.
      if (!text.isEmpty()) {
        myOptions.add(text);
      }
    }
  }

  public void addOption(@NotNull String option) {
    myOptions.add(option);
  }

  public @NotNull List<String> getOptions() {
    // This is the live list, not a copy, so adding to it changes this command.
    return myOptions;
  }

  /**
   * Takes the run settings: their interpreter options (split like a shell would), environment and whether the parent
   * environment is passed on, and their working directory; without one, the given default directory is used.
   */
  public void importCommandLineSettings(@NotNull PhpCommandLineSettings settings, @Nullable String defaultWorkingDirectory) {
    String parameters = settings.getParameters();
    if (StringUtil.isNotEmpty(parameters)) {
      // Split the way a shell would: "-d x=1 -n" gives three options, "-d", "x=1" and "-n".
      myOptions.addAll(Arrays.asList(ParametersList.parse(parameters)));
    }
    // Merged into the existing variables; a name already set takes the value from the settings.
    myEnvs.putAll(settings.getEnvs());
    // Replaces the flag rather than combining it with the current value.
    myPassParentEnvs = settings.isPassParentEnvs();
    String workingDirectory = settings.getWorkingDirectory();
    // An empty setting counts as unset. If the default is also null or empty, no working directory
    // is set.
    setWorkingDirectory(StringUtil.isNotEmpty(workingDirectory) ? workingDirectory : defaultWorkingDirectory);
  }

  public void addEnvs(@NotNull Map<String, String> envs) {
    myEnvs.putAll(envs);
  }

  public void addEnv(@NotNull String name, @NotNull String value) {
    myEnvs.put(name, value);
  }

  public @NotNull Map<String, String> getEnvs() {
    return myEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void addArguments(@NotNull List<String> arguments) {
    myArgs.addAll(arguments);
  }

  public void addArgument(@NotNull String argument) {
    myArgs.add(argument);
  }

  public @NotNull List<String> getArgs() {
    return myArgs;
  }
}
