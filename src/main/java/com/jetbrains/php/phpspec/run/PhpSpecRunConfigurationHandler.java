/*
 * Builds the command line that runs PHPSpec through a bundled helper script, and a single shared
 * instance is handed out by getInstance. prepareCommand must come first: it loads the helper,
 * makes it the script to run, adds the fixed run arguments and passes the real executable through
 * an environment variable. A scope callback then appends the target. Directory and file targets go
 * in as paths relative to the working directory, and a method target becomes its file path plus a
 * ":line" suffix.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationHandler;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PhpSpecRunConfigurationHandler implements PhpTestRunConfigurationHandler {
  private static final Logger LOG = Logger.getInstance(PhpSpecRunConfigurationHandler.class);
  /**
   * Environment variable through which the helper script receives the PHPSpec executable path
   * passed to prepareCommand.
   */
  private static final String PHPSPEC_HELPER_ENV_EXE = "IDE_PHPSPEC_EXE";
  private static final PhpSpecRunConfigurationHandler ourInstance = new PhpSpecRunConfigurationHandler();

  public static PhpSpecRunConfigurationHandler getInstance() {
    return ourInstance;
  }

  @NotNull
  public String getConfigFileOption() {
    // Option used to hand a configuration file to PHPSpec.
    return "-c";
  }

  public void prepareCommand(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String exe, @Nullable String version) throws ExecutionException {
    String scriptFile = PhpExecutionUtil.loadHelperScriptAndGetText(project, "phpspec.php", command, PhpSpecRunConfigurationHandler.class);

    // Empty helper text means the script could not be loaded, so the run stops with an
    // invalid-interpreter message instead of launching nothing.
    if (StringUtil.isEmpty(scriptFile)) {
      final String message = PhpBundle.message("php.interpreter.base.configuration.interpreter.is.invalid", "PHPSpec tests", "PHPSpec");
      throw new ExecutionException(message);
    }

    // The helper, not the PHPSpec executable, becomes the script; the executable reaches it only
    // through the environment variable added below.
    command.setScript(scriptFile, false);
    command.addArgument("run");
    command.addArgument("--format=phpstorm");
    command.addArgument("--no-interaction");
    command.addEnv(PHPSPEC_HELPER_ENV_EXE, exe);
  }

  @SuppressWarnings("NullableProblems")
  public void runType(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String type, @NotNull String workingDirectory)
    throws ExecutionException {
    // Only directory, file and method scopes are handled; any other scope type aborts the run
    // here.
    throw new ExecutionException(PhpBundle.message("php.test.framework.validation.run.configuration.unsupported.type", type));
  }

  @SuppressWarnings("NullableProblems")
  public void runDirectory(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String directory, @NotNull String workingDirectory) {
    command.addRelativePathArgument(directory, workingDirectory);
  }

  @SuppressWarnings("NullableProblems")
  public void runFile(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String file, @NotNull String workingDirectory) {
    command.addRelativePathArgument(file, workingDirectory);
  }

  @SuppressWarnings("NullableProblems")
  public void runMethod(@NotNull Project project, @NotNull PhpCommandSettings command, @NotNull String filePath, @NotNull String methodName, @NotNull String workingDirectory) {
    PsiFile file = PhpRunUtil.findPsiFile(project, filePath);

    // When the path is not a PHP file or no matching method is found, no target argument is added
    // at all.
    if (file instanceof PhpFile) {
      Method specification = getSpecification((PhpFile)file, methodName);

      if (specification != null) {
        int offset = specification.getTextRange().getStartOffset();
        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        int line = document == null ? -1 : document.getLineNumber(offset) + 1;

        // With no document the line stays -1; this only logs, and the argument below is still
        // added with that suffix.
        if (line < 0) {
          LOG.warn("Can not find method '" + methodName + "' in " + workingDirectory + File.separator + filePath);
        }

        command.addRelativePathArgument(filePath, workingDirectory, ":" + line);
      }
    }
  }

  @Nullable
  private static Method getSpecification(@NotNull PhpFile file, @Nullable String name) {
    // Blank names return null so runMethod adds no argument.
    if (StringUtil.isEmptyOrSpaces(name)) {
      return null;
    }

    // Checks every class in the file for a method of that name; with findAny, which class wins is
    // not fixed when several declare it.
    return PhpPsiUtil.findAllClasses(file).stream()
                     .map(c -> c.findMethodByName(name))
                     .filter(m -> m != null)
                     .findAny()
                     .orElse(null);
  }
}
