/*
 * Validates a PHP test framework run configuration, builds the PHP command that runs its tests,
 * and starts that command with a test-results console. Running goes getState(executor, env) to
 * getInterpreter, then createCommand, then getState(env, command, listener), which validates again
 * before returning a CommandLineState. createCommand reads the per-interpreter framework settings,
 * optionally detects and caches the framework version, and lets the handler shape the command.
 * fillTestRunnerArguments then appends options, the config file and the scope target. The shared
 * settings object from getSettings feeds validation, command building and naming, and its paths
 * are converted around serialization.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfiguration;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.autotest.ToggleAutoTestAction;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMRunnerConsolePropertiesProvider;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.TextFieldCompletionProvider;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpTestFrameworkVersionDetector;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.run.PhpCommandLineSettings;
import com.jetbrains.php.run.PhpExecutionUtil;
import com.jetbrains.php.run.PhpRefactoringListenerRunConfiguration;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkSettingsManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.testFramework.PhpTestFrameworkVersionCache;
import com.jetbrains.php.testFramework.PhpTestFrameworksConfigurable;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings.Scope;
import com.jetbrains.php.util.PhpConfigurationUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply the method-name completion provider and may supply a rerun-failed-tests
 * action; everything else about validating and launching is shared here.
 */
public abstract class PhpTestRunConfiguration extends PhpRefactoringListenerRunConfiguration<PhpTestRunConfigurationSettings>
  implements LocatableConfiguration, SMRunnerConsolePropertiesProvider {

  /**
   * Selects which framework's per-interpreter settings are looked up, and supplies the test
   * framework ID that the results console uses.
   */
  private final PhpTestFrameworkType myFrameworkType;
  /**
   * Quick fix attached to errors about missing or invalid framework settings, so the user can jump
   * straight to the framework settings page.
   */
  private final Runnable myShowSettingsRunnable;
  /**
   * Holds the framework-specific rules checkConfiguration applies to the selected type, directory,
   * file and method.
   */
  private final PhpTestRunnerSettingsValidator myValidator;
  /**
   * Turns the framework path, version and scope target into command arguments; createCommand
   * refuses to run without it.
   */
  private final PhpTestRunConfigurationHandler myHandler;
  /**
   * May be null, in which case no version is detected or cached and the handler receives a null
   * version.
   */
  private final PhpTestFrameworkVersionDetector myVersionDetector;

  protected PhpTestRunConfiguration(Project project,
                                    ConfigurationFactory factory,
                                    String name,
                                    @NotNull PhpTestFrameworkType frameworkType,
                                    @NotNull PhpTestRunnerSettingsValidator validator,
                                    @NotNull PhpTestRunConfigurationHandler handler) {
    // Delegates with no version detector, so commands from this configuration never carry a
    // detected version.
    this(project, factory, name, frameworkType, validator, handler, null);
  }

  protected PhpTestRunConfiguration(Project project, ConfigurationFactory factory, String name, @NotNull PhpTestFrameworkType frameworkType,
                                    @NotNull PhpTestRunnerSettingsValidator validator,
                                    @NotNull PhpTestRunConfigurationHandler handler,
                                    @Nullable PhpTestFrameworkVersionDetector versionDetector) {
    super(project, factory, name);
    myFrameworkType = frameworkType;
    myValidator = validator;
    myHandler = handler;
    myVersionDetector = versionDetector;
    // The fix is built once, with whatever interpreter getInterpreter resolves at construction
    // time; later changes to the interpreter setting do not rebuild it.
    myShowSettingsRunnable = PhpTestFrameworksConfigurable.createFix(project, myFrameworkType, getInterpreter());
  }

  @NotNull
  public String getFrameworkName() {
    return myFrameworkType.getDisplayName();
  }

  @NotNull
  protected PhpTestRunConfigurationSettings createSettings() {
    return new PhpTestRunConfigurationSettings();
  }

  @Override
  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    // Passes an empty scope map, leaving the editor's default scope labels in place; subclasses
    // can call the overload with their own labels.
    return getConfigurationEditor(new EnumMap<>(PhpTestRunnerSettings.Scope.class));
  }

  @NotNull
  protected PhpTestRunConfigurationEditor getConfigurationEditor(@NotNull Map<PhpTestRunnerSettings.Scope, @Nls String> scopes) {
    // The lambda defers building the method-field completion provider to the subclass until the
    // editor asks for it.
    return new PhpTestRunConfigurationEditor(getProject(), myFrameworkType, scopes, (editor) -> {
      return PhpTestRunConfiguration.this.createMethodFieldCompletionProvider(editor);
    });
  }

  @NotNull
  protected abstract TextFieldCompletionProvider createMethodFieldCompletionProvider(@NotNull PhpTestRunnerConfigurationEditor editor);

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Checks run in a fixed order and the first failure is thrown, so the user sees one error at a
    // time: command line settings, framework settings, working directory, scope target, config
    // file, then executable path.
    Project project = getProject();
    PhpTestRunConfigurationSettings settings = getSettings();
    PhpInterpreter interpreter = getInterpreter();
    // Validates the command line settings against the configured interpreter name before any
    // interpreter-dependent check below.
    PhpRunUtil.checkCommandLineSettings(project, settings.getCommandLineSettings(), settings.getCommandLineSettings().getInterpreterSettings().getInterpreterName());
    PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();
    assert interpreter != null;
    PhpTestFrameworkConfiguration configuration = PhpTestFrameworkSettingsManager.getInstance(project)
                                                                                 .getOrCreateByInterpreter(myFrameworkType, interpreter, true);
    // A null configuration means no settings exist for this framework on this interpreter; the
    // error carries the settings quick fix.
    if (configuration == null) {
      // For a remote interpreter named Docker the target reads 'Docker' interpreter; for a local
      // one it reads local machine.
      String target = interpreter.isRemote() ? "'" + interpreter.getName() + "' interpreter" : "local machine";
      String message = PhpBundle.message("php.test.framework.settings.is.not.provided.or.empty", getFrameworkName(), target);
      throw new RuntimeConfigurationError(message, myShowSettingsRunnable);
    }
    // Resolves the directory the tests would run in by the same rules createCommand uses, and
    // requires it to exist as a directory.
    VirtualFile workingDirectory = PhpRunUtil.findDirectory(getWorkingDirectory(project, settings, configuration));
    if (workingDirectory == null) {
      throw new RuntimeConfigurationError(
        PhpBundle.message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", "Working directory"));
    }
    // Only the target of the chosen scope is validated; for example, a stale file path is ignored
    // while the scope is Directory.
    switch (testRunnerSettings.getScope()) {
      case Type:
        String typeError = myValidator.isTypeValid(testRunnerSettings.getSelectedType());
        if (StringUtil.isNotEmpty(typeError)) {
          throw new RuntimeConfigurationError(typeError);
        }
        break;
      case Directory:
        String path = testRunnerSettings.getDirectoryPath();
        // An empty directory path is accepted only when the validator allows it; a non-empty one
        // is resolved and checked against the working directory.
        if (StringUtil.isEmpty(path)) {
          if (!myValidator.isEmptyDirectoryValid()) {
            throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "Directory"));
          }
        }
        else {
          String error = myValidator.isDirectoryValid(PhpRunUtil.findDirectory(path), workingDirectory);
          if (StringUtil.isNotEmpty(error)) {
            throw new RuntimeConfigurationError(error);
          }
        }
        break;
      case File:
        // The file is looked up as PSI, and the validator decides what a file that cannot be found
        // means.
        PsiFile file = PhpRunUtil.findPsiFile(project, testRunnerSettings.getFilePath());
        String error = myValidator.isFileValid(file, workingDirectory);
        if (StringUtil.isNotEmpty(error)) {
          throw new RuntimeConfigurationError(error);
        }
        break;
      case Method:
        // Method scope checks the file first and checks the method only when the file passes, so
        // the method check always receives a file the validator accepted.
        file = PhpRunUtil.findPsiFile(project, testRunnerSettings.getFilePath());
        String fileError = myValidator.isFileValid(file, workingDirectory);
        if (StringUtil.isNotEmpty(fileError)) {
          throw new RuntimeConfigurationError(fileError);
        }
        String methodError = myValidator.isMethodValid(file, testRunnerSettings.getMethodName());
        if (StringUtil.isNotEmpty(methodError)) {
          throw new RuntimeConfigurationError(methodError);
        }
        break;
      case ConfigurationFile:
        // Running by configuration file needs either the run's own alternative file or a
        // configuration file enabled in the framework settings.
        if (!testRunnerSettings.isUseAlternativeConfigurationFile() && !configuration.isUseConfigurationFile()) {
          throw new RuntimeConfigurationError(
            PhpBundle.message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", "Configuration file"),
            myShowSettingsRunnable);
        }
        break;
    }

    // Applies to every scope: an alternative config file, once enabled, must be a valid path even
    // if the scope is Method.
    if (testRunnerSettings.isUseAlternativeConfigurationFile()) {
      if (!PhpRunUtil.isValidFilePath(testRunnerSettings.getConfigurationFilePath())) {
        throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "Configuration file"));
      }
    }
    else if (configuration.isUseConfigurationFile() && !interpreter.isRemote()) {
      if (!PhpRunUtil.isValidFilePath(configuration.getConfigurationFilePath())) {
        throw new RuntimeConfigurationError(PhpBundle
                                              .message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", "Configuration file"), myShowSettingsRunnable);
      }
    }
    // The executable path is likewise checked only for a local interpreter.
    if (!interpreter.isRemote() && !PhpRunUtil.isValidFileOrDirectoryPath(configuration.getExecutablePath())) {
      String name = "Path to " + getFrameworkName();
      throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", name), myShowSettingsRunnable);
    }
  }

  @Nullable
  protected String getWorkingDirectory(@NotNull Project project, @NotNull PhpTestRunConfigurationSettings settings, @Nullable PhpTestFrameworkConfiguration config) {
    PhpCommandLineSettings cli = settings.getCommandLineSettings();
    if (StringUtil.isNotEmpty(cli.getWorkingDirectory())) {
      return cli.getWorkingDirectory();
    }
    // Type scope, and scopes with blank paths, yield no base file, so those fall through to the
    // project base path.
    VirtualFile baseFile = getBaseFile(settings, config);
    if (baseFile != null) {
      VirtualFile root = ProjectRootManager.getInstance(project).getFileIndex().getContentRootForFile(baseFile);
      if (root != null) {
        return root.getPath();
      }
    }
    return project.getBasePath();
  }

  @Nullable
  private static VirtualFile getBaseFile(@NotNull PhpTestRunConfigurationSettings settings, @Nullable PhpTestFrameworkConfiguration config) {
    PhpTestRunnerSettings testRunnerSettings = settings.getRunnerSettings();
    Scope scope = testRunnerSettings.getScope();
    switch (scope) {
      case Directory:
        String directory = testRunnerSettings.getDirectoryPath();
        if (!StringUtil.isEmptyOrSpaces(directory)) {
          return PhpRunUtil.findDirectory(directory);
        }
        break;
      case File:
      case Method:
        String filePath = testRunnerSettings.getFilePath();
        if (!StringUtil.isEmptyOrSpaces(filePath)) {
          return PhpRunUtil.findFile(filePath);
        }
        break;
      case ConfigurationFile:
        String configurationFilePath = getConfigurationFile(testRunnerSettings, config);
        if (!StringUtil.isEmptyOrSpaces(configurationFilePath)) {
          return PhpRunUtil.findFile(configurationFilePath);
        }
        break;
    }
    return null;
  }

  @Nullable
  public static String getConfigurationFile(@NotNull PhpTestRunnerSettings testRunnerSettings,
                                            @Nullable PhpTestFrameworkConfiguration configuration) {
    if (testRunnerSettings.isUseAlternativeConfigurationFile()) {
      return testRunnerSettings.getConfigurationFilePath();
    }
    else if (configuration != null && configuration.isUseConfigurationFile()) {
      return configuration.getConfigurationFilePath();
    }
    return null;
  }

  @NotNull
  public PhpCommandSettings createCommand(@NotNull PhpInterpreter interpreter,
                                          @NotNull Map<String, String> env,
                                          @NotNull List<String> arguments,
                                          boolean withDebugger) throws ExecutionException {
    if (myHandler == null) throw new ExecutionException(PhpBundle.message("can.not.execute.tests"));

    Project project = getProject();
    PhpTestRunConfigurationSettings settings = getSettings();

    // prepare command
    PhpCommandSettings command =
      new PhpCommandSettingsBuilder(project, interpreter).loadAndStartDebug(withDebugger).build();

    // get framework path and version
    PhpTestFrameworkConfiguration config =
      PhpTestFrameworkSettingsManager.getInstance(project).getOrCreateByInterpreter(myFrameworkType, interpreter, true);
    // Both a framework configuration and a non-blank executable path are needed; otherwise the
    // else branch reports which interpreter or machine lacks them.
    if (config != null && !StringUtil.isEmptyOrSpaces(config.getExecutablePath())) {
      String version = null;
      if (myVersionDetector != null) {
        // The version is cached per project and framework configuration; the detector runs only
        // when the cache is empty.
        version = PhpTestFrameworkVersionCache.getCache(project, config);
        if (StringUtil.isEmpty(version)) {
          try {
            version = myVersionDetector.getVersion(project, interpreter, config.getExecutablePath()).toString();
            PhpTestFrameworkVersionCache.setCache(project, config, version);
          }
          catch (ExecutionException ignored) {
          }
        }
      }
      // The handler prepares the command before any runner arguments are appended, so whatever it
      // adds comes first.
      myHandler.prepareCommand(project, command, config.getExecutablePath(), version);

      String workingDirectory = getWorkingDirectory(project, settings, config);
      if (StringUtil.isEmptyOrSpaces(workingDirectory)) {
        throw new ExecutionException(PhpBundle.message("php.interpreter.base.configuration.working.directory"));
      }
      // Command line settings are imported with the resolved working directory, and the caller's
      // env entries are added after them.
      command.importCommandLineSettings(settings.getCommandLineSettings(), workingDirectory);
      command.addEnvs(env);

      // fill test runner arguments
      fillTestRunnerArguments(project, workingDirectory, settings.getRunnerSettings(), arguments, command, config, myHandler);
    }
    else {
      String target = command.isRemote() ? "'" + interpreter.getName() + "' interpreter" : "local machine";
      String message = PhpBundle.message("php.interpreter.base.configuration.is.not.provided.or.empty", getFrameworkName(), target);
      throw new ExecutionException(message);
    }

    return command;
  }

  /**
   * Appends arguments in a fixed order: the user's runner options, the caller's arguments, the
   * config file option with its path, then the scope target through the handler. Options such as
   * --colors --stop-on-failure are split by ParametersList.parse into two arguments.
   */
  public static void fillTestRunnerArguments(@NotNull Project project,
                                             @NotNull String workingDirectory,
                                             @NotNull PhpTestRunnerSettings testRunnerSettings,
                                             @NotNull List<String> arguments,
                                             @NotNull PhpCommandSettings command,
                                             @Nullable PhpTestFrameworkConfiguration configuration,
                                             @NotNull PhpTestRunConfigurationHandler handler) throws ExecutionException {
    String testRunnerOptions = testRunnerSettings.getTestRunnerOptions();
    if (StringUtil.isNotEmpty(testRunnerOptions)) {
      command.addArguments(Arrays.asList(ParametersList.parse(testRunnerOptions)));
    }

    command.addArguments(arguments);

    String configurationFilePath = getConfigurationFile(testRunnerSettings, configuration);
    if (StringUtil.isNotEmpty(configurationFilePath)) {
      command.addArgument(handler.getConfigFileOption());
      // Only the user's alternative config file goes through addPathArgument; a path from the
      // framework settings is added as plain text.
      if (testRunnerSettings.isUseAlternativeConfigurationFile()) {
        command.addPathArgument(configurationFilePath);
      }
      else {
        command.addArgument(configurationFilePath);
      }
    }

    Scope scope = testRunnerSettings.getScope();
    // ConfigurationFile scope has no case here: the config file option added above alone decides
    // which tests run.
    switch (scope) {
      case Type:
        // notNullize passes an empty string when no type, directory or file is set, so the handler
        // never gets null for these.
        handler.runType(project, command, StringUtil.notNullize(testRunnerSettings.getSelectedType()), workingDirectory);
        break;
      case Directory:
        handler.runDirectory(project, command, StringUtil.notNullize(testRunnerSettings.getDirectoryPath()), workingDirectory);
        break;
      case File:
        handler.runFile(project, command, StringUtil.notNullize(testRunnerSettings.getFilePath()), workingDirectory);
        break;
      case Method:
        String filePath = StringUtil.notNullize(testRunnerSettings.getFilePath());
        // The method name is passed as stored, without notNullize.
        handler.runMethod(project, command, filePath, testRunnerSettings.getMethodName(), workingDirectory);
        break;
    }
  }

  @Override
  @Nullable
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    Project project = getProject();
    PhpInterpreter interpreter = getInterpreter();
    if (interpreter == null) return null;
    PhpCommandSettings command = createCommand(interpreter, Collections.emptyMap(), new SmartList<>(), false);

    return getState(env, command, null);
  }

  /**
   * A named interpreter is looked up in the interpreter manager; with no name the project's
   * default interpreter is used. The result may be null.
   */
  public PhpInterpreter getInterpreter() {
    String interpreterName = getSettings().getCommandLineSettings().getInterpreterSettings().getInterpreterName();

    if (interpreterName != null) {
      return PhpInterpretersManagerImpl.getInstance(getProject()).findInterpreter(interpreterName);
    }
    return PhpProjectConfigurationFacade.getInstance(getProject()).getInterpreter();
  }

  @Nullable
  public RunProfileState getState(@NotNull ExecutionEnvironment env,
                                  @NotNull PhpCommandSettings command,
                                  @Nullable ProcessListener listener) throws ExecutionException {
    // Validates again because a command may reach here without the run dialog. Warnings are
    // ignored; errors become an ExecutionException carrying only the message, without the quick
    // fix.
    try {
      checkConfiguration();
    }
    catch (RuntimeConfigurationWarning ignored) {
    }
    catch (RuntimeConfigurationException e) {
      throw new ExecutionException(e.getMessage());
    }

    Project project = getProject();
    // One path mapper serves both the state's console filters and the message filters added to the
    // test console.
    PhpPathMapper pathMapper = command.getPathProcessor().createPathMapper(project);
    CommandLineState commandLineState = new CommandLineState(env) {
      @NotNull
      @Override
      protected ProcessHandler startProcess() throws ExecutionException {
        ProcessHandler processHandler = createProcessHandler(project, command);
        PhpRunUtil.attachProcessOutputDebugDumper(processHandler);
        // Attaches the output dumper and termination listener before the optional caller listener.
        ProcessTerminatedListener.attach(processHandler, project);
        if (listener != null) {
          processHandler.addProcessListener(listener);
        }
        return processHandler;
      }

      @NotNull
      @Override
      public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        // The process is started here rather than by the default execute, so the console can be
        // the test-results console bound to the framework ID.
        ProcessHandler processHandler = startProcess();
        SMTRunnerConsoleProperties properties = createTestConsoleProperties(executor);
        ConsoleView consoleView = SMTestRunnerConnectionUtil
          .createAndAttachConsole(myFrameworkType.getID(), processHandler, properties);
        addMessageFilters(consoleView, project, pathMapper);
        DefaultExecutionResult result = new DefaultExecutionResult(consoleView, processHandler);
        // With the default null rerun action, no restart actions are set on the result.
        AbstractRerunFailedTestsAction rerun = createRerunAction(consoleView, properties);
        if (rerun != null) {
          // The rerun action gets its test results from the console's results viewer, or null when
          // the console is not an SMTRunnerConsoleView.
          rerun.setModelProvider(() -> {
            if (consoleView instanceof SMTRunnerConsoleView) {
              return ((SMTRunnerConsoleView)consoleView).getResultsViewer();
            }
            return null;
          });
          result.setRestartActions(new AnAction[]{rerun, new ToggleAutoTestAction()});
        }
        return result;
      }
    };
    // These filters apply to the state's own console output, separate from the ones
    // addMessageFilters puts on the test console.
    commandLineState.addConsoleFilters(PhpExecutionUtil.getConsoleMessageFilters(project, pathMapper));

    return commandLineState;
  }

  @Nullable
  protected AbstractRerunFailedTestsAction createRerunAction(@NotNull ConsoleView consoleView,
                                                             @NotNull SMTRunnerConsoleProperties properties) {
    // Hook for subclasses; the default null disables rerun-failed-tests and the auto-test toggle.
    return null;
  }

  /**
   * Hook for subclasses; the default installs the shared PHP message filters using the run's path
   * mapper.
   */
  protected void addMessageFilters(@NotNull ConsoleView consoleView, @NotNull Project project, @NotNull PhpPathMapper pathMapper) {
    PhpExecutionUtil.addMessageFilters(project, consoleView, pathMapper);
  }

  @Override
  @NotNull
  public SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor) {
    // Uses the framework ID, which must match the ID passed to createAndAttachConsole so both
    // refer to the same framework.
    return new SMTRunnerConsoleProperties(this, myFrameworkType.getID(), executor);
  }

  public boolean isGeneratedName() {
    return PhpRunUtil.isGeneratedName(this);
  }

  @Nullable
  @Override
  public String suggestedName() {
    PhpTestRunnerSettings runner = getSettings().getRunnerSettings();
    Scope scope = runner.getScope();
    switch (scope) {
      case Type:
        return StringUtil.notNullize(runner.getSelectedType());
      case Directory:
        return PathUtil.getFileName(StringUtil.notNullize(runner.getDirectoryPath()));
      case File:
        return PathUtil.getFileName(StringUtil.notNullize(runner.getFilePath()));
      case Method:
        StringBuilder builder = new StringBuilder();
        String file = PathUtil.getFileName(StringUtil.notNullize(runner.getFilePath()));
        builder.append(file);
        builder.append("::");
        builder.append(runner.getMethodName());
        return builder.toString();
      case ConfigurationFile:
        return PathUtil.getFileName(StringUtil.notNullize(runner.getConfigurationFilePath()));
      default:
        // Reached only if a scope is added without a case here; with assertions off it returns
        // null.
        assert false : "Unknown scope: " + scope;
        return null;
    }
  }

  @Override
  protected boolean showVerboseOutput() {
    return false;
  }

  @Nullable
  @Override
  public String getActionName() {
    PhpTestRunnerSettings testRunnerSettings = getSettings().getRunnerSettings();
    Scope scope = testRunnerSettings.getScope();

    // Only Method scope with a non-empty method name gets a custom action name; other cases use
    // the inherited one.
    if (scope == Scope.Method && StringUtil.isNotEmpty(testRunnerSettings.getMethodName())) {
      String methodName = testRunnerSettings.getMethodName();
      // Names of up to 19 characters are shown whole; longer ones keep the first 20 characters
      // plus "...", so a 25-character name shows 20 characters followed by "...".
      return  methodName.length() < 20 ? methodName : methodName.substring(0, 20) + "...";

    }
    return super.getActionName();
  }

  @Override
  protected void fixSettingsAfterDeserialization(@NotNull PhpTestRunConfigurationSettings settings) {
    final PhpTestRunnerSettings runnerSettings = settings.getRunnerSettings();

    // deserialize paths
    runnerSettings.setDirectoryPath(PhpConfigurationUtil.deserializePath(runnerSettings.getDirectoryPath()));
    runnerSettings.setFilePath(PhpConfigurationUtil.deserializePath(runnerSettings.getFilePath()));
    runnerSettings.setConfigurationFilePath(PhpConfigurationUtil.deserializePath(runnerSettings.getConfigurationFilePath()));
  }

  @Override
  protected void fixSettingsBeforeSerialization(@NotNull PhpTestRunConfigurationSettings settings) {
    final PhpTestRunnerSettings runnerSettings = settings.getRunnerSettings();

    // serialize paths
    runnerSettings.setDirectoryPath(PhpConfigurationUtil.serializePath(runnerSettings.getDirectoryPath()));
    runnerSettings.setFilePath(PhpConfigurationUtil.serializePath(runnerSettings.getFilePath()));
    runnerSettings.setConfigurationFilePath(PhpConfigurationUtil.serializePath(runnerSettings.getConfigurationFilePath()));
  }

  @NotNull
  @Override
  protected List<PhpRefValue<String>> getPathsToUpdate() {
    List<PhpRefValue<String>> toUpdate = super.getPathsToUpdate();
    toUpdate.add(new PhpRefValue<String>() {
      @Nullable
      @Override
      public String getValue() {
        return getSettings().getRunnerSettings().getDirectoryPath();
      }

      @Override
      public void setValue(@Nullable String newValue) {
        getSettings().getRunnerSettings().setDirectoryPath(newValue);
      }
    });
    toUpdate.add(new PhpRefValue<String>() {
      @Nullable
      @Override
      public String getValue() {
        return getSettings().getRunnerSettings().getFilePath();
      }

      @Override
      public void setValue(@Nullable String newValue) {
        getSettings().getRunnerSettings().setFilePath(newValue);
      }
    });
    toUpdate.add(new PhpRefValue<String>() {
      @Nullable
      @Override
      public String getValue() {
        return getSettings().getRunnerSettings().getConfigurationFilePath();
      }

      @Override
      public void setValue(@Nullable String newValue) {
        getSettings().getRunnerSettings().setConfigurationFilePath(newValue);
      }
    });
    return toUpdate;
  }

  protected TextFieldCompletionProvider createMethodFileCompletionProvider(@NotNull Project project, PhpTestRunnerConfigurationEditor editor,
                                                                           Predicate<Method> filter) {
    return new TextFieldCompletionProvider() {
      @Override
      protected void addCompletionVariants(@NotNull String text,
                                           int offset,
                                           @NotNull String prefix,
                                           @NotNull CompletionResultSet result) {
        // Reads the file path from the editor's File scope field on each completion request, so
        // the choices follow whatever the user has typed there.
        PsiFile file = PhpRunUtil.findPsiFile(project, editor.getByScope(Scope.File).getText());

        if (file instanceof PhpFile) {
          // Only the first class in the file is considered; a file without classes, or one that is
          // not a PHP file, gives no suggestions.
          PhpClass phpClass = ContainerUtil.getFirstItem(PhpPsiUtil.findAllClasses((PhpFile)file));

          if (phpClass != null) {
            PhpClassHierarchyUtils
              .processMethods(phpClass, phpClass, (method, subClass, baseClass) -> {
                if (filter.test(method)) {
                  result.addElement(LookupElementBuilder.create(method).withIcon(method.getIcon()));
                }
                // Returning true keeps the walk going, so all methods are visited.
                return true;
              }, false, true);
          }
        }
      }
    };
  }
}
