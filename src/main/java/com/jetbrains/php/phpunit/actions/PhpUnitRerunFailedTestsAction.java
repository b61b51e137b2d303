/*
 * Re-runs only the failed tests of a PHPUnit run. getRunProfile reads the failed leaves of the
 * test tree, getFailedTestPatterns turns each into a PhpUnitTestPattern of class, method, file
 * path and data set, grouped per class, and wraps them with the original configuration in a
 * PhpUnitRerunProfile. When the run starts, getState checks that the original scope's file,
 * directory or configuration file still resolves. It then builds a command from a cloned copy of
 * the settings switched to Pattern scope with those patterns, leaving the saved configuration
 * untouched.
 */
package com.jetbrains.php.phpunit.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComponentContainer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.commandLine.PhpCommandSettings;
import com.jetbrains.php.config.commandLine.PhpCommandSettingsBuilder;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.phpunit.PhpUnitConsoleProperties;
import com.jetbrains.php.phpunit.PhpUnitLocalRunConfiguration;
import com.jetbrains.php.phpunit.PhpUnitRunConfigurationSettings;
import com.jetbrains.php.phpunit.PhpUnitSettings;
import com.jetbrains.php.phpunit.PhpUnitTestPattern;
import com.jetbrains.php.phpunit.PhpUnitTestRunnerSettings;
import com.jetbrains.php.phpunit.PhpUnitUtil;
import com.jetbrains.php.run.PhpRunConfiguration;
import com.jetbrains.php.run.PhpRunConfigurationHolder;
import com.jetbrains.php.run.PhpRunUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitRerunFailedTestsAction extends AbstractRerunFailedTestsAction {
  private static final Logger LOG = Logger.getInstance(PhpUnitRerunFailedTestsAction.class);
  /**
   * Name of the tree node PHPUnit reports for a warning; such nodes are not real test methods and
   * are turned into wildcard patterns below.
   */
  private static final String FAKE_TEST_NAME = "Warning";
  /**
   * Separator PHPUnit puts between a method name and its data set in a test name; public so other
   * code can split names the same way.
   */
  public static final String WITH_DATA_SET = " with data set ";

  public PhpUnitRerunFailedTestsAction(@NotNull ComponentContainer componentContainer,
                                       PhpUnitConsoleProperties consoleProperties) {
    super(componentContainer);
    // init hands the console properties to the base action; the configuration and search scope are
    // read back from myConsoleProperties below.
    init(consoleProperties);
  }

  @Nullable
  protected MyRunProfile getRunProfile(@NotNull final ExecutionEnvironment environment) {
    final RunProfile configuration = myConsoleProperties.getConfiguration();
    // Only local PHPUnit configurations can be rerun; any other type is logged and yields null, so
    // no rerun profile is produced.
    if (!(configuration instanceof PhpUnitLocalRunConfiguration)) {
      LOG.warn("Expected PHPUnit run-configuration type, got: " + configuration.getClass());
      return null;
    }

    final PhpUnitLocalRunConfiguration phpRunConfiguration = (PhpUnitLocalRunConfiguration)configuration;
    return new PhpUnitRerunProfile(phpRunConfiguration, getFailedTestPatterns(phpRunConfiguration.getProject()));
  }

  /**
   * Builds one pattern per failed leaf test, keyed by class name, then flattens the map values;
   * the map is a HashMap, so pattern order need not follow the test tree.
   */
  @NotNull
  private List<PhpUnitTestPattern> getFailedTestPatterns(@NotNull final Project project) {
    final List<AbstractTestProxy> failedTests = getFailedTests(project);
    final Map<String, List<PhpUnitTestPattern>> result = new HashMap<>();
    for (final AbstractTestProxy testProxy : failedTests) {
      // Suite and class nodes are skipped, since their failures come through their leaves; a leaf
      // without a parent is skipped as well.
      if (!testProxy.isLeaf()) {
        continue;
      }

      final AbstractTestProxy parent = testProxy.getParent();
      if (parent != null) {
        String testName = testProxy.getName();
        final boolean isFakeWarningTest = StringUtil.equals(testName, FAKE_TEST_NAME);
        // A Warning leaf ensures a key named Warning exists with no patterns, so that name itself
        // never collects a pattern here.
        if (isFakeWarningTest && !result.containsKey(FAKE_TEST_NAME)) {
          result.put(FAKE_TEST_NAME, ContainerUtil.emptyList());
        }

        // The parent's location decides the shape of the pattern; without a PSI element the file
        // path stays empty and the class name comes from the tree node.
        final Location parentLocation = parent.getLocation(project, myConsoleProperties.getScope());
        final PsiElement element = parentLocation != null ? parentLocation.getPsiElement() : null;
        if (element == null) {
          LOG.warn("Element is null for test location");
        }

        final String testFilePath = element != null ? element.getContainingFile().getVirtualFile().getPath() : "";
        final String className;
        // When the parent resolves to a method, the leaf is one run of that method, so the class
        // is the grandparent node; a Warning under a method becomes the regex parentName(.*)? so
        // any run of that method matches.
        if (element instanceof Method) {
          final AbstractTestProxy grandParent = parent.getParent();
          className = grandParent.getName();
          testName = (isFakeWarningTest) ? parent.getName() + "(.*)?" : testName;
        }
        else if (parent.getChildren().size() == 1 && isFakeWarningTest) {
          className = parent.getName() + "(.*)?";
          testName = "";
        }
        else {
          className = parent.getName();
        }

        String dataSet = null;
        // Example: "testAdd with data set #2" splits into method "testAdd" and data set "#2"; a
        // name giving fewer than two parts is logged and kept whole, and parts past the second are
        // ignored.
        if (testName.contains(WITH_DATA_SET)) {
          final List<String> methodNameAndDataSet = StringUtil.split(testName, WITH_DATA_SET);
          if (methodNameAndDataSet.size() >= 2) {
            testName = methodNameAndDataSet.get(0);
            dataSet = methodNameAndDataSet.get(1);
          }
          else {
            LOG.warn("Invalid PHPUnit test name: " + testName);
          }
        }

        // Escaping happens after the split, so only the method name is escaped and the data set is
        // passed on unchanged.
        testName = StringUtil.escapeBackSlashes(testName);
        final PhpUnitTestPattern pattern = new PhpUnitTestPattern(className, testName, testFilePath, dataSet);

        // An empty test name records only the class key with an empty list and drops the pattern
        // built above; a named test starts a new mutable list for its class or appends to the
        // existing one.
        if (StringUtil.isEmpty(testName)) {
          if (!result.containsKey(className)) {
            result.put(className, ContainerUtil.emptyList());
          }
        }
        else {
          if (!result.containsKey(className)) {
            result.put(className, ContainerUtil.newArrayList(pattern));
          }
          else {
            result.get(className).add(pattern);
          }
        }
      }
    }
    return ContainerUtil.flatten(result.values());
  }

  /**
   * Run profile handed to the platform for the rerun; it keeps the original configuration as its
   * peer plus the failed-test patterns and exposes both through PhpRunConfigurationHolder.
   */
  public static class PhpUnitRerunProfile extends AbstractRerunFailedTestsAction.MyRunProfile implements
                                                                                              PhpRunConfigurationHolder<PhpUnitRunConfigurationSettings> {

    private final List<PhpUnitTestPattern> myFailedTests;

    public PhpUnitRerunProfile(final RunConfigurationBase configuration, @NotNull final List<PhpUnitTestPattern> failedTests) {
      super(configuration);
      myFailedTests = failedTests;
    }

    @Nullable
    public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment environment)
      throws ExecutionException {
      // Throws an ExecutionException when the configuration has no interpreter. The command is
      // built from getSettings, so it runs the Pattern-scoped copy with no extra environment
      // variables or arguments, and its remote flag is passed on to validate.
      final PhpUnitLocalRunConfiguration runConfiguration = (PhpUnitLocalRunConfiguration)getPeer();
      final PhpInterpreter interpreter = runConfiguration.getInterpreter();
      if (interpreter == null) {
        throw new ExecutionException(PhpCommandSettingsBuilder.getInterpreterNotFoundError());
      }

      final Map<String, String> envParameters = Collections.emptyMap();
      final List<String> arguments = new SmartList<>();
      final PhpCommandSettings command =
        runConfiguration.createCommand(interpreter, getSettings(), envParameters, arguments, false);
      final String error = validate(runConfiguration, interpreter.getName(), command.isRemote());
      // A validation error is shown as an error notification and null is returned, so nothing is
      // started.
      if (StringUtil.isNotEmpty(error)) {
        final String title = PhpBundle.message("phpunit.can.not.rerun.failed.tests.title");
        PhpUnitUtil.NOTIFICATION_GROUP.createNotification(title, error, NotificationType.ERROR).notify(getProject());
        return null;
      }

      return runConfiguration.getState(environment, command);
    }

    /**
     * Checks the saved configuration's original scope, not the Pattern copy, and returns a
     * localized message naming the first input that fails to resolve, or null when all resolve.
     */
    @NlsContexts.NotificationContent
    private String validate(@NotNull final PhpUnitLocalRunConfiguration runConfiguration, final String interpreterName, boolean isRemote) {
      final PhpUnitRunConfigurationSettings oldSettings = runConfiguration.getSettings();
      final PhpUnitTestRunnerSettings testRunnerSettings = oldSettings.getTestRunnerSettings();
      final PhpUnitTestRunnerSettings.Scope scope = testRunnerSettings.getScope();
      final Project project = getProject();
      if (scope == PhpUnitTestRunnerSettings.Scope.Directory) {
        if (PhpRunUtil.findDirectory(testRunnerSettings.getDirectoryPath()) == null) {
          return PhpBundle.message("validation.value.is.not.specified.or.invalid", "Directory");
        }
      }
      else if (scope == PhpUnitTestRunnerSettings.Scope.XML) {
        if (testRunnerSettings.isUseAlternativeConfigurationFile()) {
          final VirtualFile file = PhpRunUtil.findFile(testRunnerSettings.getConfigurationFilePath());
          if (file == null) {
            return PhpBundle.message("validation.value.is.not.specified.or.invalid", "Configuration file");
          }
        }
        else {
          // Without an alternative file the XML scope relies on the interpreter's PHPUnit
          // settings, fetched or created for this interpreter name and local or remote mode; they
          // must exist and have a configuration file enabled.
          final PhpUnitSettings phpUnitSettings =
            PhpUnitLocalRunConfiguration.getOrCreateOnTheFlySettings(project, interpreterName, isRemote);
          if (phpUnitSettings == null || !phpUnitSettings.isUseConfigurationFile()) {
            return PhpBundle.message("validation.value.is.not.specified.or.invalid", "Configuration file");
          }
        }
      }
      else if (scope == PhpUnitTestRunnerSettings.Scope.Pattern) {
        // Pattern scope passes when either the directory or the file resolves.
        if (PhpRunUtil.findDirectory(testRunnerSettings.getDirectoryPath()) == null &&
            PhpRunUtil.findFile(testRunnerSettings.getFilePath()) == null) {
          return PhpBundle.message("validation.value.is.not.specified.or.invalid", "File/Directory");
        }
      }
      else {
        // Each remaining scope needs the test file to resolve.
        final VirtualFile file = PhpRunUtil.findFile(testRunnerSettings.getFilePath());
        if (file == null) {
          return PhpBundle.message("validation.value.is.not.specified.or.invalid", "File");
        }
      }
      return null;
    }

    @Override
    @NotNull
    public PhpRunConfiguration<PhpUnitRunConfigurationSettings> getRunConfiguration() {
      // Raw cast of the peer; the generic type is not checked at runtime.
      final PhpRunConfiguration runConfiguration = ((PhpRunConfiguration)getPeer());
      return runConfiguration;
    }

    @Override
    @NotNull
    public PhpUnitRunConfigurationSettings getSettings() {
      final PhpUnitLocalRunConfiguration runConfiguration = (PhpUnitLocalRunConfiguration)getPeer();
      // Cloning keeps the patterns and cleared paths out of the saved configuration; each call
      // builds a fresh copy.
      final PhpUnitRunConfigurationSettings settings = runConfiguration.getSettings().clone();
      final PhpUnitTestRunnerSettings runnerSettings = settings.getTestRunnerSettings();
      final PhpUnitTestRunnerSettings.Scope scope = runnerSettings.getScope();
      // Keeps only the paths the original scope used: XML clears file and directory, Directory
      // clears the file, Pattern keeps both, and any other scope clears the directory.
      if (scope == PhpUnitTestRunnerSettings.Scope.XML) {
        runnerSettings.setFilePath(null);
        runnerSettings.setDirectoryPath(null);
      }
      else if (scope == PhpUnitTestRunnerSettings.Scope.Directory) {
        runnerSettings.setFilePath(null);
      }
      else if (scope != PhpUnitTestRunnerSettings.Scope.Pattern) {
        runnerSettings.setDirectoryPath(null);
      }
      // Each rerun then uses Pattern scope with the failed-test patterns, whatever the original
      // scope was.
      runnerSettings.setScope(PhpUnitTestRunnerSettings.Scope.Pattern);
      runnerSettings.setTestPatterns(myFailedTests);
      return settings;
    }
  }
}
