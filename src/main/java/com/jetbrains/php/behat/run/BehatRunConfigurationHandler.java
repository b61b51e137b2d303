/*
 * Builds the Behat command line for the PHP test-run framework. prepareCommand replaces the Behat
 * executable with a bundled helper script and forces the IDE formatter. It hands the real
 * executable location, and the version when known, to that script through environment variables.
 * After that, one of the run methods appends the target: a directory or file becomes a path
 * argument, a scenario becomes "feature:line", and runType rejects every type. getInstance always
 * returns the single shared handler.
 */
package com.jetbrains.php.behat.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class BehatRunConfigurationHandler implements PhpTestRunConfigurationHandler {
  private static final Logger LOG = Logger.getInstance(BehatRunConfigurationHandler.class);
  /**
   * One stateless instance is shared by all callers through getInstance.
   */
  private static final BehatRunConfigurationHandler  ourInstance = new BehatRunConfigurationHandler();

  public static BehatRunConfigurationHandler getInstance() {
    return ourInstance;
  }

  /**
   * Environment variable names read by the helper script, which needs the location of the real
   * Behat and its version.
   */
  private static final String BEHAT_HELPER_ENV_DIR = "IDE_BEHAT_DIR";
  private static final String BEHAT_HELPER_ENV_PHAR = "IDE_BEHAT_PHAR";
  private static final String BEHAT_HELPER_ENV_VERSION = "IDE_BEHAT_VERSION";
  /**
   * Formatter class passed after --format so the IDE receives Behat output in a form it can parse.
   */
  private static final String PHPSTORM_FORMATTER_CLASS = "PhpStormBehatFormatter";

  @NotNull
  @Override
  public String getConfigFileOption() {
    return BehatRunnerOptions.CONFIG_OPTION;
  }

  @Override
  public void prepareCommand(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String exe, @Nullable String interpreterVersion)
    throws ExecutionException {
    // The helper script is loaded as text. A null or empty result means there is nothing to run,
    // so an ExecutionException is thrown before any argument is added.
    String helper = PhpExecutionUtil.loadHelperScriptAndGetText(project, "behat.php", command, BehatRunConfigurationHandler.class);
    if (StringUtil.isEmpty(helper)) {
      throw new ExecutionException(PhpBundle.message("php.interpreter.base.configuration.interpreter.is.invalid", "Behat tests", "Behat"));
    }
    command.setScript(helper, false);
    command.addArgument(BehatRunnerOptions.FORMAT_OPTION);
    command.addArgument(PHPSTORM_FORMATTER_CLASS);

    // Only the ".phar" suffix decides the variable: "vendor/behat.phar" goes to IDE_BEHAT_PHAR,
    // and any other path, such as "vendor/bin", goes to IDE_BEHAT_DIR.
    if (StringUtil.endsWith(exe, ".phar")) {
      command.addEnv(BEHAT_HELPER_ENV_PHAR, exe);
    } else {
      command.addEnv(BEHAT_HELPER_ENV_DIR, exe);
    }
    // With a null or empty version, neither the version variable nor --no-interaction is added.
    if (StringUtil.isNotEmpty(interpreterVersion)) {
      command.addEnv(BEHAT_HELPER_ENV_VERSION, interpreterVersion);
      // Only the first character is checked: "2.5" skips --no-interaction, while "3.1" adds it,
      // and so does "10.0" because it starts with '1'.
      if (interpreterVersion.charAt(0) != '2') {
        command.addArgument("--no-interaction");
      }
    }
  }

  @Override
  public void runType(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String type, @NotNull String workingDirectory) throws ExecutionException {
    // Behat has no runnable type scope, so any requested type fails with a message that names it.
    throw new ExecutionException(PhpBundle.message("php.test.framework.validation.run.configuration.unsupported.type", type));
  }

  @Override
  public void runDirectory(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String directory, @NotNull String workingDirectory) {
    //When you pass a directory, behat will run all contained features, sub-directories included.
    command.addPathArgument(directory);
  }

  @Override
  public void runFile(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String file, @NotNull String workingDirectory) {
    command.addPathArgument(file);
  }

  @Override
  public void runMethod(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String filePath, @NotNull String methodName, @NotNull String workingDirectory) {
    // If the path is empty or no PSI file is found for it, no argument is added, so Behat gets no
    // target for the scenario.
    if (StringUtil.isNotEmpty(filePath)) {
      PsiFile psiFile = PhpRunUtil.findPsiFile(project, filePath, true);
      if (psiFile != null) {
        GherkinStepsHolder holder = BehatUtil.findScenarioByName(psiFile, methodName);
        // The line is -1 when the scenario name is not found or its start line is negative. The
        // warning is logged, but the argument is still added, for example "a.feature:-1".
        int methodLine = (null == holder) ? -1 : (BehatUtil.getScenarioStartLine(project, holder));
        if (methodLine < 0) {
          LOG.warn("Can not find scenario '" + methodName + "' in " + filePath);
        }
        //when you pass <feature-file>:<line>, behat will run the scenario defined at that <line>.
        command.addPathArgument(filePath, ":" + methodLine);
      }
    }
  }
}
