/*
 * Run configuration for Behat tests on top of the shared PHP test run configuration. It supplies a
 * validator for Gherkin files, an editor that labels the Method scope as a scenario, and
 * completion of scenario names taken from the file currently entered. It also picks a working
 * directory from the selected scope and creates the Behat rerun action for the test console.
 */
package com.jetbrains.php.behat.run;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.PathUtil;
import com.intellij.util.TextFieldCompletionProvider;
import com.jetbrains.php.behat.BehatBundle;
import com.jetbrains.php.behat.BehatFrameworkType;
import com.jetbrains.php.behat.BehatUtil;
import com.jetbrains.php.behat.actions.BehatRerunFailedTestsAction;
import com.jetbrains.php.behat.version.BehatVersionDetector;
import com.jetbrains.php.run.PhpRunUtil;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;
import com.jetbrains.php.testFramework.run.PhpDefaultTestRunnerSettingsValidator;
import com.jetbrains.php.testFramework.run.PhpTestRunConfiguration;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationEditor;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationSettings;
import com.jetbrains.php.testFramework.run.PhpTestRunnerConfigurationEditor;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import icons.BehatIcons;

import java.util.Collections;
import java.util.EnumMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class BehatRunConfiguration extends PhpTestRunConfiguration {

  /**
   * Accepts Gherkin files, and treats a method entry as valid only when
   * BehatUtil.findScenarioByName finds a scenario of that name in the file.
   */
  private static final PhpDefaultTestRunnerSettingsValidator VALIDATOR =
    new PhpDefaultTestRunnerSettingsValidator(Collections.singletonList(GherkinFileType.INSTANCE),
                                              (file, method) -> BehatUtil.findScenarioByName(file, method) != null,
                                              false, false);

  protected BehatRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name, BehatFrameworkType.getInstance(), VALIDATOR,
          BehatRunConfigurationHandler.getInstance(), BehatVersionDetector.getInstance());
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    // Only the Method scope is given a custom label here, the scenario wording.
    EnumMap<PhpTestRunnerSettings.Scope, @Nls String> humanReadable = new EnumMap<>(PhpTestRunnerSettings.Scope.class);
    humanReadable.put(PhpTestRunnerSettings.Scope.Method, BehatBundle.message("sc.enario"));
    PhpTestRunConfigurationEditor configurationEditor = getConfigurationEditor(humanReadable);
    configurationEditor.setRunnerOptionsDocumentation("https://docs.behat.org/en/v2.5/guides/6.cli.html");
    return configurationEditor;
  }

  @Override
  protected @NotNull TextFieldCompletionProvider createMethodFieldCompletionProvider(final @NotNull PhpTestRunnerConfigurationEditor editor) {
    return new TextFieldCompletionProvider() {
      @Override
      protected void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix, @NotNull CompletionResultSet result) {
        // Reads the File field at completion time, so suggestions follow whatever file is typed
        // there; an unresolved file or null scenario list yields no suggestions.
        String fileName = editor.getByScope(PhpTestRunnerSettings.Scope.File).getText();
        PsiFile file = PhpRunUtil.findPsiFile(getProject(), fileName, true);
        if (file != null) {
          GherkinStepsHolder[] scenarios = BehatUtil.findAllScenarios(file);
          if (scenarios != null) {
            for (GherkinStepsHolder scenario : scenarios) {
              // Offers each scenario name with the Behat icon.
              result.addElement(LookupElementBuilder.create(BehatUtil.getScenarioName(scenario)).withIcon(BehatIcons.Behat));
            }
          }
        }
      }
    };
  }

  @Override
  protected @NotNull PhpTestRunConfigurationSettings createSettings() {
    return new BehatRunConfigurationSettings();
  }

  /**
   * Derives the working directory from the run scope and falls back to the project base path when
   * the needed path is blank. Directory "/p/features/sub" gives "/p/features". File or scenario
   * "/p/features/a.feature" gives "/p", the grandparent. The parent directory is used instead when
   * no grandparent exists.
   */
  @Override
  protected @Nullable String getWorkingDirectory(@NotNull Project project,
                                                 @NotNull PhpTestRunConfigurationSettings settings,
                                                 @Nullable PhpTestFrameworkConfiguration selectedConfig) {
    PhpTestRunnerSettings runnerSettings = settings.getRunnerSettings();
    switch (runnerSettings.getScope()) {
      case Directory:
        String originalDir = runnerSettings.getDirectoryPath();
        if (!StringUtil.isEmptyOrSpaces(originalDir)) return PathUtil.getParentPath(originalDir);
        break;
      case Method:
      case File:
        String file = runnerSettings.getFilePath();
        if (!StringUtil.isEmptyOrSpaces(file)) {
          String dir = PathUtil.getParentPath(file);
          String middleOrFinalResult = PathUtil.getParentPath(dir);
          return StringUtil.isEmptyOrSpaces(middleOrFinalResult) ? dir : middleOrFinalResult;
        }
        break;
      // For "/p/config/behat.yml" the parent is "config", so "/p" is returned; for "/p/behat.yml"
      // the result is "/p".
      case ConfigurationFile:
        String configFile = getConfigurationFile(runnerSettings, selectedConfig);
        if (!StringUtil.isEmptyOrSpaces(configFile)) {
          String path = PathUtil.getParentPath(configFile);
          // if the config file lies in a `config` directory, use that directory's parent
          if (StringUtil.equals(PathUtil.getFileName(path), "config")) {
            String result = PathUtil.getParentPath(path);
            if (!StringUtil.isEmptyOrSpaces(result)) return result;
          }
          return path;
        }
    }
    // Reached for blank paths and for any scope not handled above.
    return project.getBasePath();
  }

  @Override
  protected @Nullable AbstractRerunFailedTestsAction createRerunAction(@NotNull ConsoleView consoleView,
                                                                       @NotNull SMTRunnerConsoleProperties consoleProperties) {
    // Gives test consoles of this configuration the Behat-specific rerun action.
    return new BehatRerunFailedTestsAction(consoleView, consoleProperties);
  }
}
