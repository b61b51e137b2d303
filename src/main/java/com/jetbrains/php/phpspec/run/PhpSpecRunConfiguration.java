/*
 * Run configuration for PhpSpec tests. It hands the framework type, a shared settings validator
 * and the configuration handler to the base class. It also offers completion of spec test methods
 * in the method field and builds an editor whose Method scope is labelled as a specification. Test
 * output is reported through PhpSpecRunnerConsoleProperties.
 */
package com.jetbrains.php.phpspec.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.util.TextFieldCompletionProvider;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.phpspec.PhpSpecBundle;
import com.jetbrains.php.phpspec.PhpSpecFrameworkType;
import com.jetbrains.php.phpspec.PhpSpecUtil;
import com.jetbrains.php.testFramework.run.PhpDefaultTestRunnerSettingsValidator;
import com.jetbrains.php.testFramework.run.PhpTestRunConfiguration;
import com.jetbrains.php.testFramework.run.PhpTestRunConfigurationEditor;
import com.jetbrains.php.testFramework.run.PhpTestRunnerConfigurationEditor;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings;

import java.util.Collections;
import java.util.EnumMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

final class PhpSpecRunConfiguration extends PhpTestRunConfiguration {

  /**
   * The validator accepts PHP files, and a method name counts as valid when any class found in the
   * file has a method of that name; a file without classes never matches.
   */
  private static final PhpDefaultTestRunnerSettingsValidator VALIDATOR =
    new PhpDefaultTestRunnerSettingsValidator(Collections.singletonList(PhpFileType.INSTANCE),
                                              (psiFile, s) -> PhpPsiUtil.findAllClasses((PhpFile)psiFile).stream().anyMatch(c -> c.findMethodByName(s) != null),
                                              true, true);

  public PhpSpecRunConfiguration(Project project, ConfigurationFactory configurationFactory, String name) {
    super(project, configurationFactory, name, PhpSpecFrameworkType.getInstance(), VALIDATOR, PhpSpecRunConfigurationHandler.getInstance());
  }

  @NotNull
  @Override
  protected TextFieldCompletionProvider createMethodFieldCompletionProvider(@NotNull PhpTestRunnerConfigurationEditor editor) {
    // Only methods that isSpecTestMethod accepts are offered when completing the method field.
    TextFieldCompletionProvider fieldCompletionProvider = createMethodFileCompletionProvider(getProject(), editor, PhpSpecUtil::isSpecTestMethod);
    return fieldCompletionProvider;
  }

  @Override
  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    // Only the Method scope gets a label from the bundle here; the map is then passed to the base
    // getConfigurationEditor.
    final EnumMap<PhpTestRunnerSettings.Scope, @Nls String> groupsMap = new EnumMap<>(PhpTestRunnerSettings.Scope.class);
    groupsMap.put(PhpTestRunnerSettings.Scope.Method, PhpSpecBundle.message("specification"));
    PhpTestRunConfigurationEditor editor = getConfigurationEditor(groupsMap);
    // Sets the runner options help to the phpspec console documentation.
    editor.setRunnerOptionsDocumentation("https://www.phpspec.net/en/stable/cookbook/console.html");
    return editor;
  }

  @Override
  @NotNull
  public SMTRunnerConsoleProperties createTestConsoleProperties(@NotNull Executor executor) {
    // Console properties are built from this configuration, its framework name and the executor.
    return new PhpSpecRunnerConsoleProperties(this, getFrameworkName(), executor, false);
  }
}
