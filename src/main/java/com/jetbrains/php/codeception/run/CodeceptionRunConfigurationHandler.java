/*
 * Builds the command line for running Codeception tests. prepareCommand rejects versions below
 * 2.2.0, loads the helper scripts, makes codeception.php the script, and adds the run subcommand,
 * version-dependent reporter options and two environment variables. runType, runDirectory, runFile
 * and runMethod each append a target to the same PhpCommandSettings. One stateless instance is
 * shared through getInstance.
 */
package com.jetbrains.php.codeception.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;
import com.jetbrains.php.codeception.CodeceptionBundle;
import com.jetbrains.php.codeception.CodeceptionFrameworkType;
import com.jetbrains.php.codeception.CodeceptionUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CodeceptionRunConfigurationHandler implements PhpTestRunConfigurationHandler {
  /**
   * Name of the environment variable that carries the exe argument to the launched process.
   */
  private static final String HELPER_ENV_EXE = "IDE_CODECEPTION_EXE";
  /**
   * Environment variable set to "ide-" for local runs and to an empty string for remote ones.
   */
  private static final String HELPER_ENV_SCRIPT_PREFIX = "IDE_SCRIPT_PREFIX";

  private static final CodeceptionRunConfigurationHandler ourInstance = new CodeceptionRunConfigurationHandler();

  public static CodeceptionRunConfigurationHandler getInstance() {
    return ourInstance;
  }

  @NotNull
  @Override
  public String getConfigFileOption() {
    return "-c";
  }

  @Override
  public void prepareCommand(@NotNull final Project project,
                             @NotNull final PhpCommandSettings command,
                             @NotNull final String exe,
                             @Nullable final String version) throws ExecutionException {
    // An empty or null version skips this check, so unknown versions pass. A known one such as
    // "2.1.9" compares below "2.2.0" and fails here.
    if (StringUtil.isNotEmpty(version) && PhpTestFrameworkVersionDetector.versionCompare(version, "2.2.0") < 0) {
      throw new ExecutionException(CodeceptionBundle.message("php.codeception.run.version.is.not.supported"));
    }

    for (String scriptName : CodeceptionUtil.PRINTERS_NAMES) {
      PhpExecutionUtil.loadHelperScriptAndGetText(project, scriptName, command, CodeceptionRunConfigurationHandler.class);
    }

    String scriptFile = PhpExecutionUtil.loadHelperScriptAndGetText(project, "codeception.php", command, CodeceptionRunConfigurationHandler.class);

    // An empty or null result stops the run with the invalid-interpreter message, filled in from
    // the framework's display name.
    if (StringUtil.isEmpty(scriptFile)) {
      String toolName = CodeceptionFrameworkType.getInstance().getDisplayName();
      String message = PhpBundle.message("php.interpreter.base.configuration.interpreter.is.invalid", toolName + "tests", toolName);
      throw new ExecutionException(message);
    }

    // The helper becomes the script, so Codeception is started through it, with the real
    // executable passed in the environment below.
    command.setScript(scriptFile, false);

    command.addArgument("run");

    // Reporter options depend on the version. "5.1.0" takes the --ext branch, "4.2.0" or "2.2.6"
    // take the --report branch, and "2.2.5" or an empty version adds neither.
    if (StringUtil.isNotEmpty(version) && PhpTestFrameworkVersionDetector.versionCompare(version, "5.0.0") >= 0) {
      command.addArgument("--ext");
      command.addArgument("PhpStorm_Codeception_ReportPrinter");
    }
    else if (StringUtil.isNotEmpty(version) && PhpTestFrameworkVersionDetector.versionCompare(version, "2.2.6") >= 0) {
      command.addArgument("--report");
      command.addArgument("-o");
      command.addArgument("reporters: report: PhpStorm_Codeception_ReportPrinter");
    }

    command.addArgument("--no-interaction");

    command.addEnv(HELPER_ENV_EXE, exe);
    command.addEnv(HELPER_ENV_SCRIPT_PREFIX, command.isRemote() ? "" : "ide-");
  }

  @Override
  public void runType(@NotNull final Project project,
                      @NotNull final PhpCommandSettings command,
                      @NotNull final String type,
                      @NotNull final String workingDirectory) throws ExecutionException {
    // "All" adds no suite argument. Any other type, for example "unit", is passed as the suite
    // name.
    if (!"All".equals(type)) {
      command.addArgument(type);
    }
  }

  @Override
  public void runDirectory(@NotNull final Project project,
                           @NotNull final PhpCommandSettings command,
                           @NotNull final String directory,
                           @NotNull final String workingDirectory) {
    command.addRelativePathArgument(directory, workingDirectory);
  }

  @Override
  public void runFile(@NotNull final Project project,
                      @NotNull final PhpCommandSettings command,
                      @NotNull final String file,
                      @NotNull final String workingDirectory) {
    command.addRelativePathArgument(file, workingDirectory);
  }

  @Override
  public void runMethod(@NotNull final Project project,
                        @NotNull final PhpCommandSettings command,
                        @NotNull final String filePath,
                        @NotNull final String methodName,
                        @NotNull final String workingDirectory) {
    // The method is joined to the file path with a colon, so method "testLogin" gives a single
    // argument ending in ":testLogin".
    command.addRelativePathArgument(filePath, workingDirectory, ":" + methodName);
  }
}
