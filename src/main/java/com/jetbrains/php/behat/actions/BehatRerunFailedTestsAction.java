/*
 * Builds the rerun-failed-tests action for Behat runs by wrapping the console's Behat run
 * configuration in a run profile whose state starts Behat again with `--rerun`. When the cached
 * Behat version text compares below "3", the parent paths of the failed tests are written into a
 * temporary file through the interpreter's file transfer and passed as `--rerun=<path>`. A process
 * listener then deletes that file when the process ends. Otherwise a bare `--rerun` is passed. Any
 * failure while writing the file shows an error notification and cancels the rerun by returning a
 * null state.
 */
package com.jetbrains.php.behat.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.LineSeparator;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.jetbrains.php.behat.BehatBundle;
import com.jetbrains.php.behat.BehatSettingsManager;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.behat.run.BehatRunConfiguration;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkVersionCache;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static org.jetbrains.annotations.Nls.Capitalization.Title;

public class BehatRerunFailedTestsAction extends AbstractRerunFailedTestsAction {
  private static final Logger LOG = Logger.getInstance(BehatRerunFailedTestsAction.class);
  /**
   * Timeout passed to both file-transfer calls, creating the rerun file and deleting it.
   */
  private static final int TIMEOUT = 5000;

  private static final String RERUN = "--rerun";
  /**
   * Name argument given to the file transfer when it creates the rerun file.
   */
  private static final String TEMP_DIRECTORY = "behat_rerun_temp.tmp";

  public BehatRerunFailedTestsAction(@NotNull ComponentContainer componentContainer, SMTRunnerConsoleProperties consoleProperties) {
    super(componentContainer);
    // Must run here so that myConsoleProperties, which getRunProfile reads, is set.
    init(consoleProperties);
  }

  @Nullable
  @Override
  protected MyRunProfile getRunProfile(@NotNull ExecutionEnvironment environment) {
    final RunProfile profile = myConsoleProperties.getConfiguration();
    // A non-Behat configuration cannot be rerun, so it is only logged and no profile is returned.
    if (!(profile instanceof BehatRunConfiguration)) {
      LOG.warn(BehatBundle.message("php.behat.run.configuration.rerun.incorrect.configuration", profile.getClass()));
      return null;
    }
    final BehatRunConfiguration runConfiguration = ((BehatRunConfiguration)profile);

    return new MyRunProfile(runConfiguration) {
      @Nullable
      @Override
      public RunProfileState getState(@NotNull final Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // The peer is the configuration handed to the MyRunProfile constructor above.
        final BehatRunConfiguration runConfiguration = (BehatRunConfiguration)getPeer();
        final Project project = runConfiguration.getProject();
        final PhpInterpreter interpreter = runConfiguration.getInterpreter();
        // With no interpreter, or no Behat settings for it, no state is built and nothing runs.
        if (interpreter == null) {
          return null;
        }
        PhpTestFrameworkConfiguration config = BehatSettingsManager.getInstance(project).getConfigByInterpreter(interpreter);
        if (config == null) {
          return null;
        }
        // The same transfer object is used to create the rerun file, to adjust the command and to
        // delete the file after the process ends.
        final PhpSdkFileTransfer transfer = PhpSdkFileTransfer.getSdkFileTransfer(interpreter.getPhpSdkAdditionalData());
        ProcessListener processListener = null;

        List<String> arguments = new SmartList<>();
        String versionText = PhpTestFrameworkVersionCache.getCache(project, config);
        // The check is a plain string comparison: "2.5.6" makes `"3".compareTo` positive and takes
        // the file branch, while "3.0" or an empty version falls to the bare `--rerun` branch.
        if (StringUtil.isNotEmpty(versionText) && "3".compareTo(versionText) > 0) {
          try {
            final String filePath = writeFailedTestsToFile(interpreter, transfer, runConfiguration);
            arguments.add(RERUN + "=" + filePath);

            // Deletes the transferred rerun file once the Behat process terminates; a failed
            // delete is only logged.
            processListener = new ProcessAdapter() {
              @Override
              public void processTerminated(@NotNull ProcessEvent event) {
                try {
                  transfer.delete(project, TIMEOUT, true);
                }
                catch (ExecutionException e) {
                  LOG.warn("Failed to deleted temporary rerun file for Behat", e);
                }
              }
            };
          }
          catch (ExecutionException | IOException e) {
            // Reports the failure to the user and returns null, so no run starts without its rerun
            // file.
            showWarning(project, e.getMessage(), e);
            return null;
          }
        }
        else {
          // On this branch no file is written and processListener stays null.
          arguments.add(RERUN);
        }

        Map<String, String> envParameters = Collections.emptyMap();
        PhpCommandSettings command = runConfiguration.createCommand(interpreter, envParameters, arguments, false);
        // Lets the file transfer adjust the command before the state is created.
        transfer.updateCommand(command);
        return runConfiguration.getState(environment, command, processListener);
      }
    };
  }

  /**
   * Writes one line per failed leaf test, holding the presentable path of its parent's location,
   * and returns the path of the created file. A parent with several failed leaves is written once
   * per leaf. Non-leaf entries and leaves without a parent add nothing. The file name comes from
   * the configuration name split into words and joined by "_", so "BehatSmoke" becomes
   * "Behat_Smoke".
   */
  @NotNull
  private String writeFailedTestsToFile(@NotNull final PhpInterpreter interpreter,
                                        @NotNull final PhpSdkFileTransfer transfer,
                                        @NotNull BehatRunConfiguration runConfiguration)
    throws IOException, ExecutionException {

    final Project project = runConfiguration.getProject();
    List<AbstractTestProxy> failedTests = getFailedTests(project);
    StringBuilder failedTestPath = new StringBuilder();
    // Remote interpreters always get LF line endings; local runs use the system separator.
    String separator = interpreter.isRemote() ? LineSeparator.LF.getSeparatorString() : LineSeparator.getSystemLineSeparator().getSeparatorString();

    for (AbstractTestProxy testProxy : failedTests) {
      if (testProxy.isLeaf()) {
        AbstractTestProxy parent = testProxy.getParent();

        if (parent != null) {
          String parentUrl = parent.getLocationUrl();
          String parentPath = StringUtil.isEmpty(parentUrl) ? null : PathUtil.toPresentableUrl(parentUrl);
          // A parent with no usable location is skipped with a warning rather than writing an
          // empty line.
          if (StringUtil.isEmpty(parentPath)) {
            LOG.warn(BehatBundle.message("php.behat.run.configuration.rerun.empty.test.path", testProxy.getName(), parentUrl));
            continue;
          }
          failedTestPath.append(parentPath).append(separator);
        }
      }
    }
    String configurationName = StringUtil.join(NameUtil.nameToWords(runConfiguration.getName()), "_");
    return transfer.createFile(project, configurationName, failedTestPath.toString(), TEMP_DIRECTORY, TIMEOUT);
  }

  /**
   * Shows the message under the fixed "failed to create files" title and also logs it together
   * with the exception.
   */
  private static void showWarning(@NotNull Project project, @NotNull @NlsContexts.NotificationContent String message, @Nullable Exception exception) {
    @Nls(capitalization = Title) String title = BehatBundle.message("php.behat.run.configuration.rerun.failed.to.create.files.title");
    BehatUtil.showErrorNotification(project, title, message);
    LOG.warn(message, exception);
  }
}
