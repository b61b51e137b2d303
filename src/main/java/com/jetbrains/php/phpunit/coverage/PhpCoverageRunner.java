/*
 * Launches a PHP run configuration with coverage collection turned on. doExecute saves open
 * documents, checks that the profile wraps a PhpRunConfiguration, resolves an interpreter and
 * picks a branch by that interpreter's debugger extension. On the Xdebug branch, a result manager
 * translates the configured coverage file path for the interpreter. Subclasses then build the
 * coverage arguments and the run state, and after the process starts the manager hooks the loading
 * of coverage data onto the process handler. The Zend Debugger branch always fails unless a
 * subclass overrides it.
 */
package com.jetbrains.php.phpunit.coverage;

import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.runners.RunContentBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.PathUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.debug.PhpDebugExtension;
import com.jetbrains.php.debug.PhpDebugUtil;
import com.jetbrains.php.debug.xdebug.XdebugExtension;
import com.jetbrains.php.debug.zend.ZendDebuggerExtension;
import com.jetbrains.php.run.PhpRunConfiguration;
import com.jetbrains.php.run.PhpRunConfigurationHolder;
import com.jetbrains.php.testFramework.run.PhpTestRunConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpCoverageRunner extends GenericProgramRunner {
  private static final Logger LOG = Logger.getInstance(PhpCoverageRunner.class);

  @Override
  public RunnerSettings createConfigurationData(@NotNull final ConfigurationInfoProvider settingsProvider) {
    // Every configuration run by this runner gets coverage runner data as its settings.
    return new CoverageRunnerData();
  }

  @Override
  protected RunContentDescriptor doExecute(@NotNull RunProfileState state, @NotNull ExecutionEnvironment env) throws ExecutionException {
    // Unsaved editor changes are written to disk first, so the PHP process runs the code as
    // currently edited.
    FileDocumentManager.getInstance().saveAllDocuments();
    final RunProfile runProfile = env.getRunProfile();
    // Only a holder can supply the PhpRunConfiguration that the rest of the method needs.
    if (!(runProfile instanceof PhpRunConfigurationHolder)) {
      throw new ExecutionException(PhpBundle.message("coverage.is.not.supported.for.selected.run.profile"));
    }
    final PhpRunConfigurationHolder runConfigurationHolder = (PhpRunConfigurationHolder)runProfile;
    final PhpInterpreter interpreter = getInterpreter(runConfigurationHolder.getRunConfiguration());
    if (interpreter == null) {
      throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
    }
    // A null debugger id becomes an empty string before lookup; an id that matches neither
    // extension ends in the unknown-debugger error.
    PhpDebugExtension extension = PhpDebugUtil.getDebugExtensionByDebuggerId(StringUtil.notNullize(interpreter.getDebuggerId()));
    if (extension instanceof XdebugExtension) {
      return doExecuteWithXdebug(env, runConfigurationHolder, interpreter);
    }
    else if (extension instanceof ZendDebuggerExtension) {
      return doExecuteWithZendDebugger(env, runConfigurationHolder, interpreter);
    }
    throw new ExecutionException(PhpBundle.message("debug.error.unknown.debugger.id"));
  }

  private RunContentDescriptor doExecuteWithXdebug(@NotNull ExecutionEnvironment env,
                                                   @NotNull PhpRunConfigurationHolder runConfigurationHolder,
                                                   @NotNull PhpInterpreter interpreter) throws ExecutionException {
    PhpRunConfiguration runConfiguration = runConfigurationHolder.getRunConfiguration();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Execute code coverage for '" + runConfiguration.getName() + "' with xdebug");
    }
    // The manager comes from the remote interpreter manager when one exists for this interpreter's
    // data; otherwise the local manager is used, which returns the path unchanged.
    final PhpCoverageResultManager resultManager =
      PhpCoverageResultManager.getCoverageResultManager(interpreter.getPhpSdkAdditionalData());
    final CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(runConfiguration);
    final String coverageFile = coverageConfiguration.getCoverageFilePath();
    // An empty or missing coverage path skips processCoverageFile, and null then reaches
    // createCoverageArguments and createState.
    final String processedCoverageFile = StringUtil.isNotEmpty(coverageFile) ? resultManager.processCoverageFile(coverageFile) : null;

    final List<String> coverageArguments = createCoverageArguments(processedCoverageFile);
    // Both the raw and the processed paths are passed on so that a subclass can call
    // setAdditionalMapping with them.
    RunProfileState state = createState(env, interpreter, runConfigurationHolder, coverageArguments, coverageFile, processedCoverageFile);

    // A null state or a null execution result ends the run with no process attached and no content
    // shown.
    ExecutionResult executionResult = state != null ? state.execute(env.getExecutor(), this) : null;
    if (executionResult == null) {
      return null;
    }
    // Attachment happens after execute because the process handler only exists once execution has
    // returned.
    resultManager.attachToProcess(runConfiguration.getProject(), runConfiguration, executionResult.getProcessHandler(),
                                  env.getRunnerSettings());
    return new RunContentBuilder(executionResult, env).showRunContent(env.getContentToReuse());
  }

  /**
   * @param coverageFile - coverage file path NOT MAPPED (local path here is related to machine where interpreter settings are set)
   * @param processedCoverageFile = local coverage file path related to interpreter
   */
  protected void setAdditionalMapping(String coverageFile, String processedCoverageFile, PhpCommandSettings phpCommandSettings) {
    // Only the parent directories are mapped, and only when both paths are non-empty. For example,
    // a raw path dir1/a.xml and a processed path dir2/a.xml map dir1 to dir2.
    if (StringUtil.isNotEmpty(coverageFile) && StringUtil.isNotEmpty(processedCoverageFile)) {
      phpCommandSettings.setAdditionalMapping(
        new PathMappingSettings.PathMapping(PathUtil.getParentPath(coverageFile), PathUtil.getParentPath(processedCoverageFile)));
    }
  }

  protected RunContentDescriptor doExecuteWithZendDebugger(@NotNull ExecutionEnvironment env,
                                                           @NotNull PhpRunConfigurationHolder runConfigurationHolder,
                                                           @NotNull PhpInterpreter interpreter) throws ExecutionException {
    // This base version always throws the wrong-debugger error naming Zend Debugger.
    final String zendDebuggerName = "Zend Debugger";
    throw new ExecutionException(PhpBundle.message("debug.error.wrong.debugger.id", zendDebuggerName));
  }

  /**
   * Receives null when no coverage file path is configured.
   */
  @NotNull
  protected abstract List<String> createCoverageArguments(@Nullable String processedCoverageFile);

  /**
   * Returning null makes doExecute return null without starting a process.
   */
  @Nullable
  protected abstract RunProfileState createState(@NotNull ExecutionEnvironment env, @NotNull PhpInterpreter interpreter,
                                                 PhpRunConfigurationHolder runConfigurationHolder, List<String> coverageArguments,
                                                 String coverageFile, String processedCoverageFile) throws ExecutionException;

  @Nullable
  protected PhpInterpreter getInterpreter(@NotNull RunConfiguration runConfiguration) {
    PhpInterpreter interpreter;
    // Test configurations carry their own interpreter; all others fall back to the project
    // interpreter, and a null result here is reported by doExecute as interpreter not found.
    if (runConfiguration instanceof PhpTestRunConfiguration) {
      PhpTestRunConfiguration testRunConfiguration = (PhpTestRunConfiguration)runConfiguration;
      interpreter = testRunConfiguration.getInterpreter();
    }
    else {
      final PhpProjectConfigurationFacade configurationFacade = PhpProjectConfigurationFacade.getInstance(runConfiguration.getProject());
      interpreter = configurationFacade.getInterpreter();
    }
    return interpreter;
  }
}
