/*
 * Builds a settings form that stacks a test-runner panel above a command-line panel and forwards
 * each load or save of a PhpTestRunConfiguration's settings to the matching sub-editor. The
 * constructor must lay out the form before it initializes the two sub-editors, because the layout
 * step is what creates them. The runner editor is set up with the interpreter name read from the
 * command-line editor. The framework-specific hooks, such as supported types, options
 * documentation and scope fields, all go straight to the runner editor.
 */
package com.jetbrains.php.testFramework.run;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Function;
import com.intellij.util.TextFieldCompletionProvider;
import com.jetbrains.php.run.PhpCommandLineConfigurationEditor;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.awt.Insets;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpTestRunConfigurationEditor extends SettingsEditor<PhpTestRunConfiguration> {
  /**
   * The root panel, returned both as the editor component and as the form root.
   */
  private JPanel myMainPanel;
  /**
   * Edits the command-line part of the settings; created in $$$setupUI$$$, so it is null until
   * that has run.
   */
  private PhpCommandLineConfigurationEditor myCommandLineConfigurationEditor;
  /**
   * Edits the runner part of the settings (scope, targets, options); also created in
   * $$$setupUI$$$.
   */
  private PhpTestRunnerConfigurationEditor myTestRunnerConfigurationEditor;

  public PhpTestRunConfigurationEditor(final @NotNull Project project,
                                       final @NotNull PhpTestFrameworkType frameworkType,
                                       final @NotNull Map<PhpTestRunnerSettings.Scope, @Nls String> scopes,
                                       final @NotNull Function<? super PhpTestRunnerConfigurationEditor, ? extends TextFieldCompletionProvider>
                                           methodCompletionProviderCreator) {
    super();
    // Must run first: both sub-editor fields are still null until this call creates them, so the
    // init calls below depend on it.
    $$$setupUI$$$();
    // The completion provider is built from the runner editor itself, so that editor must already
    // exist, and the interpreter name is taken from the command-line editor before that editor's
    // own init call.
    myTestRunnerConfigurationEditor.init(project,
                                         scopes,
                                         methodCompletionProviderCreator.fun(myTestRunnerConfigurationEditor),
                                         frameworkType,
                                         myCommandLineConfigurationEditor.getInterpreterName());
    myCommandLineConfigurationEditor.init(project, true);
  }

  public void setSupportedTypes(final @NotNull List<@Nls String> types) {
    myTestRunnerConfigurationEditor.setSupportedTypes(types);
  }

  public void setRunnerOptionsDocumentation(final @NotNull String documentation) {
    myTestRunnerConfigurationEditor.setRunnerOptionsDocumentation(documentation);
  }

  /**
   * Exposes the browse field the runner editor keeps for one scope, so callers can adjust that
   * field directly.
   */
  public @NotNull TextFieldWithBrowseButton getByScope(final @NotNull PhpTestRunnerSettings.Scope scope) {
    return myTestRunnerConfigurationEditor.getByScope(scope);
  }

  @Override
  protected void resetEditorFrom(final @NotNull PhpTestRunConfiguration runConfiguration) {
    // Both halves are read from the same settings object, runner part first and command-line part
    // second.
    PhpTestRunConfigurationSettings settings = runConfiguration.getSettings();

    myTestRunnerConfigurationEditor.resetEditorFrom(settings.getRunnerSettings());

    myCommandLineConfigurationEditor.resetEditorFrom(settings.getCommandLineSettings());
  }

  @Override
  protected void applyEditorTo(final @NotNull PhpTestRunConfiguration runConfiguration) throws ConfigurationException {
    // If the runner editor throws ConfigurationException, the command-line settings are not
    // applied on that call.
    PhpTestRunConfigurationSettings settings = runConfiguration.getSettings();

    myTestRunnerConfigurationEditor.applyEditorTo(settings.getRunnerSettings());

    myCommandLineConfigurationEditor.applyEditorTo(settings.getCommandLineSettings());
  }

  @Override
  protected @NotNull JComponent createEditor() {
    return myMainPanel;
  }

  /**
   * Builds the form: runner settings on top, command line settings below, and a vertical spacer.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    // Three rows and one column: runner editor in row 0, command-line editor in row 1, spacer in
    // row 2.
    myMainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1));
    final Spacer spacer1 = new Spacer();
    // The spacer fills row 2 vertically, so extra height goes below the two editors instead of
    // stretching them.
    myMainPanel.add(spacer1,
                    new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1,
                                        6, null, null, null, 0, false));
    myTestRunnerConfigurationEditor = new PhpTestRunnerConfigurationEditor();
    myMainPanel.add(myTestRunnerConfigurationEditor.$$$getRootComponent$$$(),
                    new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null,
                                        0, false));
    myCommandLineConfigurationEditor = new PhpCommandLineConfigurationEditor();
    myMainPanel.add(myCommandLineConfigurationEditor.$$$getRootComponent$$$(),
                    new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null,
                                        0, false));
    new ButtonGroup();
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}
