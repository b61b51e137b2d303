/*
 * Defines the Codeception test run configuration on top of the shared PHP test run configuration.
 * It supplies a validator for which files, test types and methods can be targeted, sets up the
 * editor and picks a working directory. It also builds console properties whose location provider
 * maps output paths to local files, using the remote interpreter's path mappings when the project
 * interpreter is remote. Failed tests are rerun through CodeceptionRerunFailedTestsAction.
 */
package com.jetbrains.php.codeception.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.TextFieldCompletionProvider;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.codeception.CodeceptionFrameworkType;
import com.jetbrains.php.codeception.CodeceptionUtil;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.phpunit.PhpUnitConsoleProperties;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.run.PhpDefaultTestRunnerSettingsValidator;
import com.jetbrains.php.testFramework.run.PhpTestRunConfiguration;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationEditor;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationSettings;
import com.jetbrains.php.testFramework.run.PhpTestRunnerConfigurationEditor;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.EnumMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;

public class CodeceptionRunConfiguration extends PhpTestRunConfiguration {

  private static final Logger LOG = Logger.getInstance(CodeceptionRunConfiguration.class);
  @NlsSafe
  public static final String ALL_TESTS = "All";

  /**
   * Test types offered in the editor and accepted by the validator, with ALL_TESTS as the first
   * entry.
   */
  public static final List<@NlsSafe String> TYPES = ContainerUtil.newArrayList(ALL_TESTS, "acceptance", "functional", "unit");
  /**
   * Accepts PHP and Gherkin files and the TYPES above; the lambda checks that a named method
   * exists in the chosen file.
   */
  public static final PhpDefaultTestRunnerSettingsValidator VALIDATOR =
    new PhpDefaultTestRunnerSettingsValidator(
      ContainerUtil.newArrayList(PhpFileType.INSTANCE, GherkinFileType.INSTANCE),
      TYPES,
      (phpFile, method) -> {
        // A method of that name that is not a test method, e.g. a helper, does not count.
        if (phpFile instanceof PhpFile) {
          // any class in the file may declare the test method
          return PhpPsiUtil.findAllClasses((PhpFile) phpFile)
            .stream()
            .map((phpClass -> phpClass.findMethodByName(method)))
            .anyMatch(method1 -> method1 != null && CodeceptionUtil.isTestMethod(method1));
        }
        // Any other file, such as a Gherkin feature, must contain a scenario with that name.
        return BehatUtil.findScenarioByName(phpFile, method) != null;
      },
      false, true);

  public CodeceptionRunConfiguration(Project project, ConfigurationFactory configurationFactory, String name) {
    // The framework type, validator, handler and version detector passed here tie the generic
    // configuration to Codeception.
    super(project, configurationFactory, name, CodeceptionFrameworkType.getInstance(), VALIDATOR,
          CodeceptionRunConfigurationHandler.getInstance(), CodeceptionFrameworkType.VERSION_DETECTOR);
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    final PhpTestRunConfigurationEditor configurationEditor = super.getConfigurationEditor(new EnumMap<>(PhpTestRunnerSettings.Scope.class));
    // Restricts the type selector to TYPES, matching what VALIDATOR accepts.
    configurationEditor.setSupportedTypes(TYPES);
    configurationEditor.setRunnerOptionsDocumentation("https://codeception.com/docs/reference/Commands#Run");
    return configurationEditor;
  }

  @Override
  protected @NotNull TextFieldCompletionProvider createMethodFieldCompletionProvider(final @NotNull PhpTestRunnerConfigurationEditor editor) {
    // Method-name completion offers only methods that CodeceptionUtil treats as tests.
    return createMethodFileCompletionProvider(getProject(), editor, CodeceptionUtil::isTestMethod);
  }

  @Override
  protected @Nullable String getWorkingDirectory(@NotNull Project project,
                                                 @NotNull PhpTestRunConfigurationSettings settings,
                                                 @Nullable PhpTestFrameworkConfiguration configuration) {
    final PhpCommandLineSettings cli = settings.getCommandLineSettings();
    // An explicit working directory from the command-line settings wins over everything else.
    if (StringUtil.isNotEmpty(cli.getWorkingDirectory())) {
      return cli.getWorkingDirectory();
    }

    // if a configuration file is set, run from its directory
    String configurationFilePath = getConfigurationFile(settings.getRunnerSettings(), configuration);
    // E.g. a configuration file /app/codeception.yml gives /app as the working directory; a blank
    // path, a file that cannot be found, or one without a parent falls through.
    if (!StringUtil.isEmptyOrSpaces(configurationFilePath)) {
      VirtualFile configurationFile = PhpRunUtil.findFile(configurationFilePath);
      if (configurationFile != null) {
        VirtualFile configurationDir = configurationFile.getParent();
        if (configurationDir != null) {
          return configurationFile.getParent().getPath();
        }
      }
    }

    // Otherwise the base configuration decides.
    return super.getWorkingDirectory(project, settings, configuration);
  }

  @Override
  public @NotNull SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor) {
    // The mapper lets the location provider turn paths printed by a remote run into local files.
    final PhpCommandLinePathProcessor pathProcessor = createPathMapper();
    PhpPathMapper mapper = pathProcessor.createPathMapper(getProject());
    CodeceptionLocationProvider locationProvider = new CodeceptionLocationProvider(mapper);
    // PHPUnit console properties are reused, with the Codeception location provider resolving
    // result links.
    return new PhpUnitConsoleProperties(this, executor, locationProvider, false);
  }

  @NotNull
  private PhpCommandLinePathProcessor createPathMapper() {
    // The project-level interpreter decides whether remote path mappings apply.
    final PhpInterpreter interpreter = PhpProjectConfigurationFacade.getInstance(getProject()).getInterpreter();
    if (interpreter != null && interpreter.isRemote()) {
      final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager != null) {
        try {
          return remoteInterpreterManager.createPathMapper(getProject(), interpreter.getPhpSdkAdditionalData());
        }
        catch (ExecutionException e) {
          // If mappings cannot be created, the failure is logged and local paths are used.
          LOG.warn("Can not detect path mappings for '" + interpreter.getName() + "' interpreter", e);
        }
      }
    }
    // Local interpreters, a missing remote manager or a failed mapping all fall back to local
    // paths.
    return PhpCommandLinePathProcessor.LOCAL;
  }

  @Override
  protected @Nullable AbstractRerunFailedTestsAction createRerunAction(@NotNull final ConsoleView consoleView,
                                                                       @NotNull final SMTRunnerConsoleProperties testConsoleProperties) {
    // The console view is the component container the rerun action attaches to.
    return new CodeceptionRerunFailedTestsAction(consoleView, testConsoleProperties);
  }
}
