/*
 * Defines a run configuration that runs PHPUnit tests through a local or remote PHP interpreter
 * and shows the results in the IDE's test runner console. getState resolves the interpreter and
 * builds the command through createCommand and fillTestArguments. It then validates with
 * checkConfiguration, except in headless mode, and returns a CommandLineState whose execute starts
 * the process and wires up the test console, the rerun-failed and auto-test actions, and an
 * empty-suite warning. The command runs either the PHPUnit executable or a helper script,
 * depending on the detected version, and carries load-method environment variables, scope
 * arguments, and optionally --teamcity and a cache-result-file option. Path settings are converted
 * around persistence and kept in step with class and method renames by a refactoring listener.
 */
package com.jetbrains.php.phpunit;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfiguration;
import com.intellij.execution.configurations.PtyCommandLine;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.TestRunnerBundle;
import com.intellij.execution.testframework.autotest.ToggleAutoTestAction;
import com.intellij.execution.testframework.sm.runner.SMRunnerConsolePropertiesProvider;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.testframework.sm.runner.ui.SMTestRunnerResultsForm;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.UndoRefactoringElementAdapter;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.config.commandLine.PhpCommandLinePathProcessor;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkHelpersManager;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.phpunit.PhpUnitTestRunnerSettings.Scope;
import com.jetbrains.php.phpunit.actions.PhpUnitRerunFailedTestsAction;
import com.jetbrains.php.run.PhpRefactoringListenerRunConfiguration;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkVersionCache;
import com.jetbrains.php.testFramework.PhpTestFrameworksConfigurable;
import com.jetbrains.php.ui.PhpUiUtil;
import com.jetbrains.php.util.PhpConfigurationUtil;
import com.jetbrains.php.util.pathmapper.PhpPathMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings are held by the generic base class and read through getSettings(). The
 * SMRunnerConsolePropertiesProvider contract is met by createTestConsoleProperties(Executor), and
 * the LocatableConfiguration contract by isGeneratedName and suggestedName.
 */
public final class PhpUnitLocalRunConfiguration
  extends PhpRefactoringListenerRunConfiguration<PhpUnitRunConfigurationSettings>
  implements LocatableConfiguration, SMRunnerConsolePropertiesProvider {

  private static final Logger LOG = Logger.getInstance(PhpUnitLocalRunConfiguration.class);

  /**
   * Name of the result cache file. addOptionForPhpUnitCacheFile places it under the project base
   * path and passes it through the command's path processor, so a remote interpreter receives a
   * mapped path.
   */
  private static final String PHPUNIT_CACHE_RESULT_FILENAME = ".phpunit.result.cache";

  PhpUnitLocalRunConfiguration(final Project project, final ConfigurationFactory factory, final String name) {
    super(project, factory, name);
  }

  @Override
  @NotNull
  protected PhpUnitRunConfigurationSettings createSettings() {
    return new PhpUnitRunConfigurationSettings();
  }

  /**
   * Converts each of the four path fields (directory, file, configuration file, bootstrap file)
   * from their stored form back into working paths. It is the inverse of
   * fixSettingsBeforeSerialization, so any new path field has to be handled in both methods.
   */
  @Override
  protected void fixSettingsAfterDeserialization(@NotNull final PhpUnitRunConfigurationSettings settings) {
    PhpUnitTestRunnerSettings testRunnerSettings = settings.getTestRunnerSettings();
    testRunnerSettings.setDirectoryPath(PhpConfigurationUtil.deserializePath(testRunnerSettings.getDirectoryPath()));
    testRunnerSettings.setFilePath(PhpConfigurationUtil.deserializePath(testRunnerSettings.getFilePath()));
    testRunnerSettings.setConfigurationFilePath(
      PhpConfigurationUtil.deserializePath(testRunnerSettings.getConfigurationFilePath()));
    testRunnerSettings.setBootstrapFilePath(
      PhpConfigurationUtil.deserializePath(testRunnerSettings.getBootstrapFilePath()));
  }

  /**
   * Applies the reverse conversion to the same four path fields before they are written, keeping
   * both methods symmetric.
   */
  @Override
  protected void fixSettingsBeforeSerialization(@NotNull final PhpUnitRunConfigurationSettings settings) {
    PhpUnitTestRunnerSettings testRunnerSettings = settings.getTestRunnerSettings();
    testRunnerSettings.setDirectoryPath(PhpConfigurationUtil.serializePath(testRunnerSettings.getDirectoryPath()));
    testRunnerSettings.setFilePath(PhpConfigurationUtil.serializePath(testRunnerSettings.getFilePath()));
    testRunnerSettings.setConfigurationFilePath(
      PhpConfigurationUtil.serializePath(testRunnerSettings.getConfigurationFilePath()));
    testRunnerSettings.setBootstrapFilePath(
      PhpConfigurationUtil.serializePath(testRunnerSettings.getBootstrapFilePath()));
  }


  /**
   * Without an interpreter, a headless run returns null and nothing is executed, while an
   * interactive run fails with an interpreter-not-found error. Otherwise the command is built from
   * the stored settings with no extra environment variables and with debugging off, and is then
   * validated.
   */
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    final PhpInterpreter interpreter = getInterpreter();
    if (interpreter == null) {
      if (ApplicationManager.getApplication().isHeadlessEnvironment()) return null;
      throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
    }

    PhpCommandSettings command = createCommand(interpreter, Collections.emptyMap(), false);
    return checkAndGetState(env, command);
  }

  /**
   * Validation is skipped in headless mode. Warnings are swallowed so they never block a run,
   * while any other configuration problem becomes an ExecutionException whose message includes
   * this configuration's name.
   */
  public RunProfileState checkAndGetState(@NotNull ExecutionEnvironment env, @NotNull PhpCommandSettings command)
    throws ExecutionException {
      try {
        if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
          checkConfiguration();
        }
      }
      catch (RuntimeConfigurationWarning ignored) {
      }
      catch (RuntimeConfigurationException e) {
        throw new ExecutionException(PhpBundle.message("0.for.1.run.configuration", e.getMessage(), getName()));
      }

      return getState(env, command);
    }

  /**
   * Wraps an already built command in a CommandLineState and performs no validation, so callers
   * that need checks go through checkAndGetState.
   */
  @NotNull
  public RunProfileState getState(@NotNull ExecutionEnvironment env, @NotNull PhpCommandSettings command) {
    return new CommandLineState(env) {
      @NotNull
      @Override
      protected ProcessHandler startProcess() throws ExecutionException {
        // PTY use follows the global PtyCommandLine setting. The output dumper and the termination
        // listener are attached to the handler before it is handed back to execute.
        ProcessHandler processHandler = createProcessHandler(getProject(), command, PtyCommandLine.isEnabled());
        PhpRunUtil.attachProcessOutputDebugDumper(processHandler);
        ProcessTerminatedListener.attach(processHandler, getProject());
        return processHandler;
      }

      @NotNull
      @Override
      public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        // The console properties use the command's own path processor, so test locations in the
        // output are resolved with the same path mapping the command was built with.
        ProcessHandler handler = startProcess();
        PhpUnitConsoleProperties consoleProperties = createTestConsoleProperties(executor, command.getPathProcessor());
        final ConsoleView consoleView = PhpUnitExecutionUtil.createConsole(getProject(), handler, consoleProperties);

        // Commands flagged with invalid path arguments get no empty-suite listener; for every
        // other command, the result tree is checked after termination.
        if (!command.hasInvalidPathArguments()) {
          notifyIfTestSuitIsEmpty(getProject(), consoleView, handler);
        }

        DefaultExecutionResult result = new DefaultExecutionResult(consoleView, handler);
        PhpUnitRerunFailedTestsAction rerunFailedTestsAction = new PhpUnitRerunFailedTestsAction(consoleView, consoleProperties);
        // The rerun action reads the test tree lazily through this provider and receives null when
        // the console is not an SMTRunnerConsoleView.
        rerunFailedTestsAction.setModelProvider(
          () -> (consoleView instanceof SMTRunnerConsoleView
                 ? ((SMTRunnerConsoleView)consoleView).getResultsViewer()
                 : null));
        result.setRestartActions(rerunFailedTestsAction, new ToggleAutoTestAction());
        return result;
      }
    };
  }

  /**
   * When there is no PHPUnit configuration for the selected interpreter, warns the user after the run
   * if no tests were executed and offers to open the test frameworks settings.
   */
  public void notifyIfTestSuitIsEmpty(@NotNull final Project project,
                                      @NotNull final ConsoleView consoleView,
                                      @NotNull final ProcessHandler processHandler) {
    // Only SM test consoles expose the results viewer that the termination listener inspects.
    if (!(consoleView instanceof SMTRunnerConsoleView)) {
      return;
    }

    final PhpInterpreter interpreter = getInterpreter();
    if (interpreter == null) {
      return;
    }

    // If a PHPUnit settings entry is found, or created on the fly, for this interpreter, PHPUnit
    // counts as configured and no listener is added.
    final String name = interpreter.getName();
    final PhpUnitSettings phpUnitConfiguration = getOrCreateOnTheFlySettings(project, name, interpreter.isRemote());
    if (phpUnitConfiguration != null) {
      return;
    }

    // The check waits for process termination, when the result tree is final. It warns only when
    // the suite is empty and no test reporter ever attached.
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull final ProcessEvent event) {
        final SMTestRunnerResultsForm resultViewer = ((SMTRunnerConsoleView)consoleView).getResultsViewer();
        final AbstractTestProxy root = resultViewer.getRoot();
        if (root instanceof SMTestProxy.SMRootTestProxy && ((SMTestProxy.SMRootTestProxy)root).isEmptySuite()
            && !((SMTestProxy.SMRootTestProxy)root).isTestsReporterAttached()
          ) {
          final String title = PhpBundle.message("phpunit.not.tests.was.executed.title");
          // Names what is missing: the interpreter, by name, for a remote interpreter, otherwise
          // the local PHPUnit configuration label.
          final String env = interpreter.isRemote() ? "'" + name + "' interpreter" : "'" + PhpUnitSettings.LOCAL + "' configuration";
          final String message = PhpBundle.message("phpunit.not.tests.was.executed.message", env);

          // Activating the link opens the test frameworks settings on the local PHPUnit entry.
          // When no local entry exists, the settings from PhpUnitComposerConfig.updateSettings are
          // shown instead.
          NotificationListener notificationListener = (notification, hyperlinkEvent) -> {
            if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              if (PhpUnitSettingsManager.getInstance(project).getLocalSettings() == null) {
                PhpUiUtil.editConfigurable(project, new PhpTestFrameworksConfigurable(project,
                    new PhpUnitComposerConfig().updateSettings(project, null, false)));
              }
              else {
                PhpUiUtil.editConfigurable(project,
                                       new PhpTestFrameworksConfigurable(project, PhpUnitSettingsManager.getInstance(project).getLocalSettings()));
              }
            }
          };

          PhpUnitUtil.NOTIFICATION_GROUP
                  .createNotification(title, message, NotificationType.WARNING)
                  .setListener(notificationListener)
                  .setSuggestionType(true)
                  .notify(project);
        }
      }
    });
  }

  /**
   * For a remote interpreter, tries to get a path mapper from the remote interpreter manager. If
   * the manager is absent, the interpreter is local, or mapping detection fails (logged at info
   * level), the local path processor is used.
   */
  @NotNull
  public PhpUnitConsoleProperties createTestConsoleProperties(@NotNull final Executor executor) {
    PhpCommandLinePathProcessor pathProcessor = null;
    final PhpInterpreter interpreter = getInterpreter();
    if (interpreter != null && interpreter.isRemote()) {
      PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager != null) {
        try {
          pathProcessor = remoteInterpreterManager.createPathMapper(getProject(), interpreter.getPhpSdkAdditionalData());
        }
        catch (ExecutionException e) {
          LOG.info("Can not detect path mappings for selected interpreter: '" + interpreter.getName() + "'");
        }
      }
    }

    return createTestConsoleProperties(executor, pathProcessor == null ? PhpCommandLinePathProcessor.LOCAL : pathProcessor);
  }

  /**
   * PHPUnit reports test locations by qualified name; they are resolved through a location
   * provider built on the processor's path mapper.
   */
  @NotNull
  public PhpUnitConsoleProperties createTestConsoleProperties(final Executor executor,
                                                              @NotNull final PhpCommandLinePathProcessor processor) {
    final PhpPathMapper pathMapper = processor.createPathMapper(getProject());
    PhpUnitQualifiedNameLocationProvider locationProvider = PhpUnitQualifiedNameLocationProvider.create(pathMapper);
    return new PhpUnitConsoleProperties<>(this, executor, locationProvider, true);
  }

  /**
   * Checks, in order: generic command-line settings, the scope-specific target, the alternative
   * configuration and bootstrap files, and finally, for local interpreters only, the paths in the
   * interpreter's PHPUnit settings. The first problem found is thrown as a
   * RuntimeConfigurationError.
   */
  public void checkConfiguration() throws RuntimeConfigurationException {
    final Project project = getProject();
    final PhpUnitRunConfigurationSettings settings = getSettings();
    final PhpInterpreter interpreter = getInterpreter();
    PhpRunUtil.checkCommandLineSettings(
      project,
      settings.getCommandLineSettings(),
      settings.getCommandLineSettings().getInterpreterSettings().getInterpreterName());

    final PhpUnitTestRunnerSettings testRunnerSettings = settings.getTestRunnerSettings();

    // Looked up once and reused by the XML scope check and the local-interpreter checks below. It
    // is null when the interpreter has no PHPUnit settings and none could be created.
    final PhpUnitSettings phpUnitConfiguration = getOrCreateOnTheFlySettings(project, interpreter.getName(), interpreter.isRemote());
    switch (testRunnerSettings.getScope()) {
      case Directory:
        final VirtualFile directory = PhpRunUtil.findDirectory(testRunnerSettings.getDirectoryPath());
        if (directory == null) {
          throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "Directory"));
        }
        break;
      case Class:
        final PsiFile file = PhpRunUtil.findPsiFile(project, testRunnerSettings.getFilePath());
        if (file == null) {
          throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "File"));
        }
        // Looking up the class needs indexes, so while the project is in dumb mode only the file's
        // existence is verified.
        if (!DumbService.getInstance(project).isDumb()) {
          getAndCheckClass(testRunnerSettings.getClassName(), file, project);
        }
        break;
      case Method:
        final PsiFile file1 = PhpRunUtil.findPsiFile(project, testRunnerSettings.getFilePath());
        if (file1 == null) {
          throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "File"));
        }
        if (!DumbService.getInstance(project).isDumb()) {
          // The method is looked up in the class returned here, so an invalid class fails before
          // the method name is checked.
          PhpClass aClass = getAndCheckClass(testRunnerSettings.getClassName(), file1, project);
          getAndCheckMethod(testRunnerSettings.getMethodName(), aClass);
        }
        break;
      case XML:
        // XML scope needs a configuration file: either the alternative file from this run
        // configuration or the default file enabled in the interpreter's PHPUnit settings. The
        // error carries a fix that opens those settings.
        if (!testRunnerSettings.isUseAlternativeConfigurationFile()) {
          if (phpUnitConfiguration == null || !phpUnitConfiguration.isUseConfigurationFile()) {
            throw new RuntimeConfigurationError(
              PhpBundle.message("validation.value.is.not.specified.press.fix.project.configuration",
                                "Default Configuration file",
                                "PHPUnit"),
              PhpTestFrameworksConfigurable.createFix(project, PhpUnitFrameworkType.getInstance(), interpreter)
            );
          }
        }
        break;
      case Pattern:
        if (testRunnerSettings.getTestPatterns().isEmpty()) {
          throw new RuntimeConfigurationError(PhpBundle.message("validation.test.no.test.patterns"));
        }

        // Pattern scope needs at least one pattern and an existing base directory or file; either
        // one is enough.
        if (PhpRunUtil.findDirectory(testRunnerSettings.getDirectoryPath()) == null &&
            PhpRunUtil.findFile(testRunnerSettings.getFilePath()) == null) {
          throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "File/Directory"));
        }
        break;
    }

    // Each alternative file is checked only when its option is on, and its path must then be
    // non-empty and a valid file path.
    if (testRunnerSettings.isUseAlternativeConfigurationFile()) {
      final String configFile = testRunnerSettings.getConfigurationFilePath();
      if (StringUtil.isEmpty(configFile)) {
        throw new RuntimeConfigurationError(PhpBundle.message("validation.value.path.to.value.should.be.specified",
                                                              "configuration file",
                                                              "\"Use alternative configuration file\" field"));
      }
      if (!PhpRunUtil.isValidFilePath(configFile)) {
        throw new RuntimeConfigurationError(PhpBundle.message("validation.value.path.to.value.is.invalid",
                                                              "configuration file",
                                                              "\"Use alternative configuration file\" field"));
      }
    }

    if (testRunnerSettings.isUseAlternativeBootstrapFile()) {
      final String bootstrapFile = testRunnerSettings.getBootstrapFilePath();
      if (StringUtil.isEmpty(bootstrapFile)) {
        throw new RuntimeConfigurationError(PhpBundle.message("validation.value.path.to.value.should.be.specified",
                                                              "bootstrap file",
                                                              "\"Use alternative bootstrap file\" field"));
      }
      if (!PhpRunUtil.isValidFilePath(bootstrapFile)) {
        throw new RuntimeConfigurationError(PhpBundle.message("validation.value.path.to.value.is.invalid",
                                                              "bootstrap file",
                                                              "\"Use alternative bootstrap file\" field"));
      }
    }

    // The PHPUnit settings' own paths are validated only for local interpreters; for remote
    // interpreters these checks are skipped.
    if (!interpreter.isRemote()) {
      if (phpUnitConfiguration != null) {
        if (phpUnitConfiguration.isUseConfigurationFile() &&
            !PhpRunUtil.isValidFilePath(phpUnitConfiguration.getConfigurationFilePath())) {
          throw new RuntimeConfigurationError(PhpBundle.message(
            "validation.value.path.to.value.is.invalid.press.fix.project.configuration",
            "configuration file",
            "\"Default Configuration file\" field",
            "PHPUnit"
          ), PhpTestFrameworksConfigurable.createFix(project, PhpUnitFrameworkType.getInstance(), interpreter));
        }

        // The default bootstrap file is checked only when this configuration does not override it
        // with an alternative bootstrap file.
        if (!testRunnerSettings.isUseAlternativeBootstrapFile() &&
            phpUnitConfiguration.isUseBootstrapFile() &&
            !PhpRunUtil.isValidFilePath(phpUnitConfiguration.getBootstrapFilePath())) {
          throw new RuntimeConfigurationError(
            PhpBundle.message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", "Bootstrap file"),
            PhpTestFrameworksConfigurable.createFix(project, PhpUnitFrameworkType.getInstance(), interpreter));
        }

        // The custom loader or the phar path must be a valid file, depending on the load method.
        // Other load methods need no path here.
        if (phpUnitConfiguration.getLoadMethod() == PhpUnitSettings.LoadMethod.CUSTOM_LOADER) {
          // check if user provided custom loader
          if (!PhpRunUtil.isValidFilePath(phpUnitConfiguration.getCustomLoaderPath())) {
            throw new RuntimeConfigurationError(
              PhpBundle.message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", "Custom loader"),
              PhpTestFrameworksConfigurable.createFix(project, PhpUnitFrameworkType.getInstance(), interpreter));
          }
        }
        else if (phpUnitConfiguration.getLoadMethod() == PhpUnitSettings.LoadMethod.PHPUNIT_PHAR) {
          if (!PhpRunUtil.isValidFilePath(phpUnitConfiguration.getPhpUnitPharPath())) {
            throw new RuntimeConfigurationError(
              PhpBundle.message("validation.value.is.not.specified.or.invalid.press.fix.project.configuration", "phpunit.phar"),
              PhpTestFrameworksConfigurable.createFix(project, PhpUnitFrameworkType.getInstance(), interpreter));
          }
        }
      }
    }
  }

  /**
   * Remote interpreters have settings keyed by an interpreter label built from their name. Local
   * interpreters share the single local settings entry, so interpreterName is ignored for them.
   */
  @Nullable
  public static PhpUnitSettings getPhpUnitSettings(@NotNull final Project project, @NotNull final String interpreterName,
                                                   boolean isRemote) {
    final PhpUnitSettingsManager manager = PhpUnitSettingsManager.getInstance(project);
    return isRemote ? manager.getSettingsByName(PhpBundle.message("label.interpreter", interpreterName)) : manager.getLocalSettings();
  }

  /**
   * Creates settings for the named interpreter only when none exist and local settings do. For a
   * local interpreter, a null lookup already means there are no local settings, so nothing is ever
   * created in that case.
   */
  @Nullable
  public static PhpUnitSettings getOrCreateOnTheFlySettings(@NotNull final Project project, @NotNull final String interpreterName,
                                                           boolean isRemote) {
    PhpUnitSettings phpUnitConfiguration = getPhpUnitSettings(project, interpreterName, isRemote);
    if (phpUnitConfiguration == null && PhpUnitSettingsManager.getInstance(project).getLocalSettings() != null) {
      PhpInterpretersManagerImpl instance = PhpInterpretersManagerImpl.getInstance(project);
      phpUnitConfiguration = PhpUnitSettingsManager.getInstance(project).getOrCreateByInterpreter(
        instance.findInterpreter(interpreterName), true);
    }

    return phpUnitConfiguration;
  }

  @Override
  protected boolean showVerboseOutput() {
    return false;
  }

  @Override
  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new PhpUnitRunConfigurationEditor(getProject());
  }

  public boolean isGeneratedName() {
    return PhpRunUtil.isGeneratedName(this);
  }

  /**
   * Builds the name from the scope. Directory and XML scopes use the last path segment; class
   * scope uses the short class name; method scope uses Class.method. Pattern scope uses the first
   * pattern's method name, or its short class name when the method name is empty, e.g. three
   * patterns give that name plus a note of 2 more.
   */
  public String suggestedName() {
    PhpUnitTestRunnerSettings testRunnerSettings = getSettings().getTestRunnerSettings();
    Scope scope = testRunnerSettings.getScope();
    switch (scope) {
      case Directory:
        return PathUtil.getFileName(StringUtil.notNullize(testRunnerSettings.getDirectoryPath()));
      case Class:
        return PhpLangUtil.toShortName(StringUtil.notNullize(testRunnerSettings.getClassName()));
      case Method:
        final String shortName = PhpLangUtil.toShortName(StringUtil.notNullize(testRunnerSettings.getClassName()));
        return shortName + "." + StringUtil.notNullize(testRunnerSettings.getMethodName());
      case XML:
        return PathUtil.getFileName(StringUtil.notNullize(testRunnerSettings.getConfigurationFilePath()));
      case Pattern:
        final List<PhpUnitTestPattern> patterns = testRunnerSettings.getTestPatterns();

        final PhpUnitTestPattern pattern = ContainerUtil.getFirstItem(patterns);
        if (pattern == null) {
          return PhpBundle.message("phpunit.config.empty.pattern");
        }
        else {
          final StringBuilder builder = new StringBuilder();

          String firstName = pattern.getMethodName();
          if (StringUtil.isEmpty(firstName)) {
            firstName = PhpLangUtil.toShortName(pattern.getClassFqn());
          }

          if (patterns.size() > 1) {
            return TestRunnerBundle.message("test.config.first.pattern.and.few.more", firstName, patterns.size() - 1);
          }
          else {
            return firstName;
          }
        }
    }

    // Every Scope constant returns above. A constant added later trips this assert, and when
    // assertions are disabled the method returns null.
    assert false : "Unknown scope: " + scope;

    return null;
  }

  @Override
  @Nullable
  public String getActionName() {
    final PhpUnitTestRunnerSettings testRunnerSettings = getSettings().getTestRunnerSettings();
    final PhpUnitTestRunnerSettings.Scope scope = testRunnerSettings.getScope();
    // Long method names are shortened for the action label. A 25-character name becomes its first
    // 20 characters plus "...". Names under 20 characters are kept as is, and a name of exactly 20
    // characters is kept whole but still gets the dots.
    if (scope == Scope.Method && StringUtil.isNotEmpty(testRunnerSettings.getMethodName())) {
      final String methodName = testRunnerSettings.getMethodName();
      return methodName.length() < 20 ? methodName : methodName.substring(0, 20) + "...";
    }

    return super.getActionName();
  }

  /**
   * A non-blank configuration file path wins regardless of scope, and its parent directory is
   * used. Otherwise directory scope uses the parent of the test directory, not the directory
   * itself. Class and method scopes use the parent of the test file, e.g. /p/tests/FooTest.php
   * gives /p/tests. Other scopes, and blank paths, give null.
   */
  @Nullable
  private static String getWorkingDirectory(@NotNull PhpUnitRunConfigurationSettings settings) {
    final PhpUnitTestRunnerSettings testRunnerSettings = settings.getTestRunnerSettings();
    final String configurationFilePath = testRunnerSettings.getConfigurationFilePath();
    if (!StringUtil.isEmptyOrSpaces(configurationFilePath)) {
      return PathUtil.getParentPath(configurationFilePath);
    }

    final PhpUnitTestRunnerSettings.Scope scope = testRunnerSettings.getScope();
    switch (scope) {
      case Directory:
        String directoryPath = testRunnerSettings.getDirectoryPath();
        if (!StringUtil.isEmptyOrSpaces(directoryPath)) {
          return PathUtil.getParentPath(directoryPath);
        }
        break;
      case Class:
      case Method:
        String filePath = testRunnerSettings.getFilePath();
        if (!StringUtil.isEmptyOrSpaces(filePath)) {
          return PathUtil.getParentPath(filePath);
        }
        break;
    }

    return null;
  }

  /**
   * Overload that uses the stored settings and a fresh, empty argument list.
   */
  public PhpCommandSettings createCommand(@NotNull final PhpInterpreter interpreter,
                                          @NotNull final Map<String, String> envParameters,
                                          boolean enableDebug) throws ExecutionException {
    return createCommand(interpreter, getSettings(), envParameters, new SmartList<>(), enableDebug);
  }

  public PhpCommandSettings createCommand(@NotNull final PhpInterpreter interpreter,
                                          @NotNull PhpUnitRunConfigurationSettings settings,
                                          @NotNull final Map<String, String> envParameters,
                                          @NotNull final List<String> arguments,
                                          boolean enableDebug) throws ExecutionException {
    final Project project = getProject();

    // The builder prepares the interpreter command, with debugging requested through
    // loadAndStartDebug(enableDebug); the test-specific parts are added by fillTestArguments.
    PhpCommandSettings command = new PhpCommandSettingsBuilder(project, interpreter).loadAndStartDebug(enableDebug).build();

    return fillTestArguments(interpreter, command, settings, envParameters, arguments);
  }

  @NotNull
  public PhpCommandSettings fillTestArguments(@NotNull final PhpInterpreter interpreter,
                                              @NotNull final PhpCommandSettings command,
                                              @NotNull PhpUnitRunConfigurationSettings settings,
                                              @NotNull final Map<String, String> envParameters,
                                              @NotNull final List<String> arguments) throws ExecutionException {
    // Arguments are added in a fixed order. First the script, then the imported command-line
    // settings with their working directory, the load-method environment variables, and the
    // caller's environment. After those come the scope arguments, and last --teamcity and the
    // cache option.
    final Project project = getProject();
    final PhpUnitSettings phpUnitSettings = getOrCreateOnTheFlySettings(project, interpreter.getName(), command.isRemote());
    final String exePath = findPathToExecutable(phpUnitSettings, interpreter.isRemote());
    PhpUnitVersion version = null;
    // Version detection happens only when an executable path is known, which means a phar or
    // custom loader setup. A cached version is reused; otherwise the detector runs and its result
    // is cached. A detection failure is logged and leaves version null.
    if (exePath != null) {
      String cachedVersion = PhpTestFrameworkVersionCache.getCache(project, phpUnitSettings);
      if (cachedVersion == null) {
        try {
          PhpUnitVersionDetector versionDetector = PhpUnitVersionDetector.getInstance();
          version = versionDetector.getVersion(project, interpreter, exePath);
          PhpTestFrameworkVersionCache.setCache(project, phpUnitSettings, version.getVersion());
        }
        catch (ExecutionException e) {
          LOG.warn("Cannot detect PHPUnit version by " + exePath, e);
        }
      }
      else {
        version = PhpUnitVersion.create(cachedVersion);
      }
    }

    // Versions after the printer change run the PHPUnit executable directly and get --teamcity
    // added below. Older or undetected versions run the helper script instead, and a missing
    // script path is an error.
    final boolean isNewPhpUnit = version != null && version.isAfterPrinterChange();
    if (isNewPhpUnit) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("PHPUnit " + version.getVersion() + " was detected. Execute tests with " + exePath);
      }

      command.setScript(exePath, false);
    }
    else {
      final String script = getPathToScript(project, command);
      if (StringUtil.isEmpty(script)) {
        final String message = PhpBundle.message("php.interpreter.base.configuration.interpreter.is.invalid", "PHPUnit tests", "PHPUnit");
        throw new ExecutionException(message);
      }
      command.setScript(script, false);
    }

    // The working directory comes from getWorkingDirectory and may be null.
    command.importCommandLineSettings(settings.getCommandLineSettings(), getWorkingDirectory(settings));
    if (phpUnitSettings != null) {
      fillPhpUnitConfigurationSettings(project, phpUnitSettings, command, version == null ? null : version.getVersion());
    }

    command.addEnvs(envParameters);

    final PhpUnitTestRunnerSettings testRunnerSettings = settings.getTestRunnerSettings();
    // Scope arguments are filled inside a read action; runInReadAction avoids an extra wrapper
    // when read access is already held.
    runInReadAction(() -> PhpUnitExecutionUtil.fillPhpUnitTestRunnerArguments(project, testRunnerSettings, arguments, command, phpUnitSettings));

    if (isNewPhpUnit) {
      command.addArgument("--teamcity");
    }

    // The cache-result-file option is added only when the detected version supports it and no
    // configuration file is in use.
    boolean isPhpCacheFileOptionSupported = version != null && version.isAfterCacheFileOptionAdded();

    if (isPhpCacheFileOptionSupported && !isConfigFileUsed(testRunnerSettings)) {
      addOptionForPhpUnitCacheFile(command, project);
    }

    return command;
  }

  /**
   * Runs the task directly when read access is already held, and otherwise wraps it in
   * runReadAction.
   */
  private static void runInReadAction(Runnable r) {
    if (ApplicationManager.getApplication().isReadAccessAllowed()) r.run();
    else ApplicationManager.getApplication().runReadAction(r);
  }

  /**
   * For a base path /p, the file is /p/.phpunit.result.cache, mapped through the command's path
   * processor. It is skipped when the arguments already carry the option.
   */
  private static void addOptionForPhpUnitCacheFile(@NotNull PhpCommandSettings command, @NotNull Project project) {
    String pathToCaches = project.getBasePath();
    String pathToCachesFile = pathToCaches + "/" + PHPUNIT_CACHE_RESULT_FILENAME;
    String targetPathToCachesFile = command.getPathProcessor().process(pathToCachesFile);
    if (!wasOptionConfiguredInCommand(command, "--cache-result-file=")) {
      command.addArgument("--cache-result-file=" + targetPathToCachesFile);
    }
  }

  /**
   * Compares the text before the first '=' of each argument with the option stripped of its
   * trailing '='. As a result, both --cache-result-file=x and a bare --cache-result-file token
   * count as already configured.
   */
  private static boolean wasOptionConfiguredInCommand(@NotNull PhpCommandSettings command, @NotNull String option) {
    List<String> args = command.getArguments();
    option = StringUtil.trimEnd(option, "=");
    for (String arg : args) {
      String[] split = arg.split("=");
      if (split[0].equals(option)) return true;
    }
    return false;
  }

  /**
   * True when the alternative configuration option is on or any configuration file path is set.
   */
  private static boolean isConfigFileUsed(@NotNull PhpUnitTestRunnerSettings testRunnerSettings) {
    return testRunnerSettings.isUseAlternativeConfigurationFile() || StringUtil.isNotEmpty(testRunnerSettings.getConfigurationFilePath());
  }

  @Nullable
  private static String getStringPathToConfigFileDir(@NotNull PhpUnitTestRunnerSettings testRunnerSettings) {
    final String configFilePath = testRunnerSettings.getConfigurationFilePath();
    if (configFilePath == null) return null;
    return PathUtil.getParentPath(configFilePath);
  }

  /**
   * The phar load method returns the phar path as is. A custom loader at /p/vendor/autoload.php
   * first tries /p/vendor/phpunit/phpunit/phpunit and then /p/vendor/bin/phpunit. For a remote
   * interpreter, the first candidate is returned with forward slashes and without checking that it
   * exists. Missing settings, another load method, an empty loader path, or no binary found all
   * give null.
   */
  @Nullable
  private static String findPathToExecutable(@Nullable PhpUnitSettings settings, boolean isRemote) {
    if (settings != null) {
      if (settings.getLoadMethod() == PhpUnitSettings.LoadMethod.PHPUNIT_PHAR) {
        return settings.getPhpUnitPharPath();
      }
      else if (settings.getLoadMethod() == PhpUnitSettings.LoadMethod.CUSTOM_LOADER) {
        final String loader = settings.getCustomLoaderPath();
        if (StringUtil.isNotEmpty(loader)) {
          final String directory = PathUtil.getParentPath(loader);
          final String fullExePath = FileUtil.join(directory, "phpunit", "phpunit", "phpunit");
          if(isRemote) {
            return FileUtil.toSystemIndependentName(fullExePath);
          } 
          VirtualFile binary = PhpRunUtil.findFile(fullExePath);
          if (binary == null) {
            binary = PhpRunUtil.findFile(FileUtil.join(directory, "bin", "phpunit"));
          }
          return binary == null ? null : binary.getPath();
        }
      }
    }
    return null;
  }

  /**
   * Passes the load method's path to the run through environment variables. The version is added
   * only for the phar method and only when it is known; other load methods add nothing.
   */
  private static void fillPhpUnitConfigurationSettings(@NotNull Project project,
                                                       @NotNull PhpUnitSettings phpUnitConfiguration,
                                                       @NotNull PhpCommandSettings command,
                                                       @Nullable String version) {
    switch (phpUnitConfiguration.getLoadMethod()) {
      case CUSTOM_LOADER: {
        // add custom loader path as environment variable
        command.addEnv("IDE_PHPUNIT_CUSTOM_LOADER", StringUtil.notNullize(phpUnitConfiguration.getCustomLoaderPath()));
        break;
      }
      case PHPUNIT_PHAR: {
        // add path to phar archive as environment variable
        String pathToPhar = StringUtil.notNullize(phpUnitConfiguration.getPhpUnitPharPath());
        command.addEnv("IDE_PHPUNIT_PHPUNIT_PHAR", pathToPhar);
        if (StringUtil.isNotEmpty(version)) {
          command.addEnv("IDE_PHPUNIT_VERSION", version);
        }
        break;
      }
    }
  }

  /**
   * Remote commands get the phpunit.php helper from the interpreter's helpers manager and fail
   * when remote interpreter support is unavailable; an interruption is rethrown as an
   * ExecutionException. Local commands use the path of the helper script file.
   */
  @Nullable
  private static String getPathToScript(@NotNull Project project, @NotNull PhpCommandSettings command) throws ExecutionException {
    if (command.isRemote()) {
      PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
      if (remoteInterpreterManager == null) {
        throw new ExecutionException(PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage());
      }
      try {
        PhpSdkAdditionalData data = command.getAdditionalData();
        assert data != null;
        return PhpSdkHelpersManager.getHelpersManager(data).getHelperScript(project, "phpunit.php", null);
      }
      catch (InterruptedException e) {
        throw new ExecutionException(e);
      }
    }
    return PhpUnitExecutionUtil.getPhpUnitHelperScriptFile().getPath();
  }

  /**
   * Adds the four test-runner path fields to the base class's list, so the base class can read and
   * rewrite them through getValue and setValue.
   */
  @NotNull
  @Override
  protected List<PhpRefValue<String>> getPathsToUpdate() {
    List<PhpRefValue<String>> toUpdate = super.getPathsToUpdate();
    toUpdate.add(new PhpRefValue<String>() {
      @Override
      @Nullable
      public String getValue() {
        return getSettings().getTestRunnerSettings().getDirectoryPath();
      }

      @Override
      public void setValue(@Nullable final String newValue) {
        getSettings().getTestRunnerSettings().setDirectoryPath(newValue);
      }
    });
    toUpdate.add(new PhpRefValue<String>() {
      @Override
      @Nullable
      public String getValue() {
        return getSettings().getTestRunnerSettings().getFilePath();
      }

      @Override
      public void setValue(@Nullable final String newValue) {
        getSettings().getTestRunnerSettings().setFilePath(newValue);
      }
    });
    toUpdate.add(new PhpRefValue<String>() {
      @Override
      @Nullable
      public String getValue() {
        return getSettings().getTestRunnerSettings().getConfigurationFilePath();
      }

      @Override
      public void setValue(@Nullable final String newValue) {
        getSettings().getTestRunnerSettings().setConfigurationFilePath(newValue);
      }
    });
    toUpdate.add(new PhpRefValue<String>() {
      @Override
      @Nullable
      public String getValue() {
        return getSettings().getTestRunnerSettings().getBootstrapFilePath();
      }

      @Override
      public void setValue(@Nullable final String newValue) {
        getSettings().getTestRunnerSettings().setBootstrapFilePath(newValue);
      }
    });
    return toUpdate;
  }


  /**
   * Returns a listener only when the element's class, file and, for a method, method name match
   * one of the targets in the current settings. Because a null method name skips that comparison,
   * a renamed class also matches a method-scope setting for any method of that class.
   */
  @Nullable
  @Override
  protected RefactoringElementListener getRefactoringPsiElementListener(@NotNull final PsiElement oldElement) {
    final ClassAndMethodData oldCam = getClassAndMethodData(oldElement);
    final PhpUnitTestRunnerSettings settings = getSettings().getTestRunnerSettings();
    if (oldCam != null &&
        ContainerUtil.exists(getClassAndMethodData(getSettings().getTestRunnerSettings()), settingsCam -> oldCam.equals(settingsCam))) {
      return new PhpUnitTestElementRenamedListener(oldCam, settings);
    }

    return null;
  }

  /**
   * Class and method scopes yield one entry and pattern scope one entry per pattern. Other scopes
   * yield none, so directory and XML configurations never get a rename listener.
   */
  @NotNull
  private static Collection<ClassAndMethodData> getClassAndMethodData(@NotNull PhpUnitTestRunnerSettings settings) {
    final Scope scope = settings.getScope();
    if (scope == Scope.Class) {
      return Collections.singletonList(new ClassAndMethodData(StringUtil.notNullize(settings.getClassName()), null,
                                                              StringUtil.notNullize(settings.getFilePath())));
    }

    if (scope == Scope.Method) {
      return Collections.singletonList(
        new ClassAndMethodData(StringUtil.notNullize(settings.getClassName()), settings.getMethodName(),
                               StringUtil.notNullize(settings.getFilePath())));
    }

    if (scope == Scope.Pattern) {
      return ContainerUtil.map(settings.getTestPatterns(), pattern -> {
        return new ClassAndMethodData(pattern.getClassFqn(), pattern.getMethodName(),
                                      StringUtil.notNullize(pattern.getContainingFileAbsolutePath()));
      });
    }

    return Collections.emptyList();
  }

  /**
   * Accepts only classes and methods; a method without a containing class gives null. The file
   * path is the presentable URL of the containing file.
   */
  @Nullable
  private static ClassAndMethodData getClassAndMethodData(@NotNull PsiElement element) {
    if (element instanceof PhpClass || element instanceof Method) {
      PhpClass aClass = (element instanceof PhpClass) ? (PhpClass)element : ((Method)element).getContainingClass();
      final String classFQN = aClass != null ? aClass.getPresentableFQN() : null;
      Method method = (element instanceof Method) ? (Method)element : null;
      final String methodName = method != null ? method.getName() : null;
      return classFQN != null
             ? new ClassAndMethodData(classFQN, methodName, element.getContainingFile().getVirtualFile().getPresentableUrl())
             : null;
    }

    return null;
  }

  /**
   * Fails on a blank name, a name not found in the class, or a method that PhpUnitUtil does not
   * treat as a test method.
   */
  private static void getAndCheckMethod(@Nullable final String methodName, @NotNull final PhpClass testClass)
    throws RuntimeConfigurationError {
    if (StringUtil.isEmptyOrSpaces(methodName)) {
      throw new RuntimeConfigurationError(PhpBundle.message("php.method.name.empty"));
    }

    final Method method = testClass.findMethodByName(methodName);
    if (method == null) {
      throw new RuntimeConfigurationError(PhpBundle.message("php.method.not.found", methodName, testClass.getName()));
    }
    if (!PhpUnitUtil.isTestMethod(testClass, method)) {
      throw new RuntimeConfigurationError(PhpBundle.message("php.not.test.method", methodName, testClass.getName()));
    }
  }

  /**
   * A null FQN, a class not found in the file, and a class that is not a test class all produce
   * the same error.
   */
  @NotNull
  private static PhpClass getAndCheckClass(@Nullable final String classFQN, @NotNull final PsiFile file, @NotNull final Project project)
    throws RuntimeConfigurationError {
    if (classFQN != null) {
      final PhpClass phpClass = PhpUnitUtil.findClassByFQNInFile(classFQN, file, project);
      if (phpClass != null && PhpUnitUtil.isTestClass(phpClass)) {
        return phpClass;
      }
    }

    throw new RuntimeConfigurationError(PhpBundle.message("validation.value.is.not.specified.or.invalid", "Test class"));
  }

  /**
   * A named interpreter is looked up by name and is null if no interpreter has that name. Without
   * a name, the project's default interpreter is used.
   */
  @Nullable
  public PhpInterpreter getInterpreter() {
    final String interpreterName = getSettings().getCommandLineSettings().getInterpreterSettings().getInterpreterName();
    if (interpreterName != null) {
      return PhpInterpretersManagerImpl.getInstance(getProject()).findInterpreter(interpreterName);
    }
    return PhpProjectConfigurationFacade.getInstance(getProject()).getInterpreter();
  }

  /**
   * Identifies a test target by class FQN, optional method name and file path. It is used to match
   * renamed elements against the settings and to rewrite test patterns.
   */
  private static class ClassAndMethodData {
    @NotNull
    private final String myClassFQN;
    @Nullable
    private final String myMethodName;
    @NotNull
    private final String myFilePath;

    ClassAndMethodData(@NotNull final String classFQN, @Nullable String methodName, @NotNull String filePath) {
      myClassFQN = classFQN;
      myMethodName = methodName;
      myFilePath = filePath;
    }

    @NotNull
    public String getClassName() {
      return myClassFQN;
    }

    @Nullable
    public String getMethodName() {
      return myMethodName;
    }

    @NotNull
    public String getFilePath() {
      return myFilePath;
    }

    /**
     * A null method name on this side skips the method comparison, so (C, null, f) equals (C, m,
     * f) but not the reverse.
     */
    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ClassAndMethodData that = (ClassAndMethodData)o;

      if (!myClassFQN.equals(that.myClassFQN)) return false;
      if (myMethodName != null && !myMethodName.equals(that.myMethodName)) return false;
      if (!myFilePath.equals(that.myFilePath)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myClassFQN.hashCode();
      result = 31 * result + (myMethodName != null ? myMethodName.hashCode() : 0);
      result = 31 * result + myFilePath.hashCode();
      return result;
    }
  }

  /**
   * Created with the target as it was before the refactoring. After the refactoring it records the
   * new target and rewrites the settings; on undo it swaps the two, so the settings point at the
   * old target again.
   */
  private static class PhpUnitTestElementRenamedListener extends UndoRefactoringElementAdapter {

    private final ClassAndMethodData myCamBeforeRefactoring;

    private final PhpUnitTestRunnerSettings mySettings;

    @Nullable
    private ClassAndMethodData myCamAfterRefactoring;

    PhpUnitTestElementRenamedListener(ClassAndMethodData camBeforeRefactoring, PhpUnitTestRunnerSettings settings) {
      myCamBeforeRefactoring = camBeforeRefactoring;
      mySettings = settings;
    }

    @Override
    protected void refactored(@NotNull final PsiElement element, @Nullable final String oldQualifiedName) {
      // A non-null old qualified name marks an undo. The after-state is captured only on the
      // forward refactoring and reused by the undo.
      boolean isUndoAction = oldQualifiedName != null;
      if (!isUndoAction) {
        myCamAfterRefactoring = getClassAndMethodData(element);
      }

      final ClassAndMethodData oldCam = isUndoAction ? myCamAfterRefactoring : myCamBeforeRefactoring;
      final ClassAndMethodData cam = isUndoAction ? myCamBeforeRefactoring : myCamAfterRefactoring;
      // No target, e.g. an element that yields no class, leaves the settings untouched.
      if (cam == null) {
        return;
      }

      // The class name is always overwritten, but the method name only when the target has one, so
      // renaming a class keeps the configured method.
      mySettings.setClassName(cam.getClassName());
      if (cam.getMethodName() != null) {
        mySettings.setMethodName(cam.getMethodName());
      }

      if (mySettings.getScope() == Scope.Pattern) {
        // Must be computed before the patterns change: the base path is recomputed from the
        // updated patterns only if it equalled their common location, so a user-chosen base path
        // is kept.
        boolean customBasePathNotUsed = isCustomBasePathNotUsed();

        updateTestPatterns(oldCam, cam);

        if (customBasePathNotUsed) {
          PhpUnitTestRunnerConfigurationEditor.setCommonPath(mySettings,
                                                             PhpUnitTestRunnerConfigurationEditor
                                                               .getCommonFileOrDirectory(mySettings.getTestPatterns()));
        }
      }
      else {
        // Scope == class or method
        mySettings.setFilePath(cam.getFilePath());
      }
    }

    /**
     * Compares the patterns' common location with the directory path when it is a directory, and
     * with the file path otherwise. It returns false when there is no common location.
     */
    private boolean isCustomBasePathNotUsed() {
      VirtualFile common = PhpUnitTestRunnerConfigurationEditor.getCommonFileOrDirectory(mySettings.getTestPatterns());
      if (common == null) {
        return false;
      }

      return common.isDirectory() ? FileUtil.pathsEqual(common.getPath(), mySettings.getDirectoryPath())
                                  : FileUtil.pathsEqual(common.getPath(), mySettings.getFilePath());
    }

    private void updateTestPatterns(final ClassAndMethodData oldCam, final ClassAndMethodData newCam) {
      List<PhpUnitTestPattern> testPatterns = ContainerUtil.map(mySettings.getTestPatterns(),
                                                                (pattern) -> updatePattern(pattern, oldCam, newCam));
      mySettings.setTestPatterns(testPatterns);
    }

    /**
     * Each field is replaced independently when it equals the old value. For example, pattern (A,
     * test1, f) with old (A, null, f) and new (B, null, g) becomes (B, test1, g), because test1
     * does not equal null. The data set is always kept.
     */
    @NotNull
    private static PhpUnitTestPattern updatePattern(@NotNull final PhpUnitTestPattern pattern,
                                                    @NotNull final ClassAndMethodData oldCam,
                                                    @NotNull final ClassAndMethodData newCam) {
      String fqn = StringUtil.equals(pattern.getClassFqn(), oldCam.getClassName()) ? newCam.getClassName() : pattern.getClassFqn();
      String methodName = StringUtil.equals(pattern.getMethodName(), oldCam.getMethodName()) ? newCam.getMethodName()
                                                                                             : pattern.getMethodName();
      String path = StringUtil.equals(pattern.getContainingFileAbsolutePath(), oldCam.getFilePath())
                    ? newCam.getFilePath()
                    : pattern.getContainingFileAbsolutePath();

      return new PhpUnitTestPattern(fqn, methodName, path, pattern.getDataSet());
    }
  }
}
