package com.jetbrains.php.run;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command line part of PHP run configurations: interpreter, interpreter options, working
 * directory and environment variables.
 * Environment variables are edited as {@code NAME=value} pairs separated by {@code ;}.
 */
public class PhpCommandLineConfigurationEditor {
  private JPanel myMainPanel;
  private PhpRunConfigurationInterpreterCombobox myInterpreterComboBox;
  private JTextField myInterpreterOptionsField;
  private JLabel myWorkingDirectoryLabel;
  private TextFieldWithBrowseButton myWorkingDirectoryField;
  private JTextField myEnvironmentField;
  private JCheckBox myPassParentEnvsCheckBox;

  public PhpCommandLineConfigurationEditor() {
    // Creates every field used below, so it has to run before init, resetEditorFrom or
    // applyEditorTo.
    $$$setupUI$$$();
  }

  /**
   * @param showWorkingDirectory whether the working directory can be set here
   */
  public void init(@NotNull Project project, boolean showWorkingDirectory) {
    // The project is given to the combo box before reset, so reset runs with it.
    myInterpreterComboBox.setProject(project);
    myInterpreterComboBox.reset();
    myWorkingDirectoryField.addBrowseFolderListener(PhpBundle.message("php.run.configuration.working.directory"), null, project,
                                                    FileChooserDescriptorFactory.createSingleFolderDescriptor());
    // Hidden or not, the field keeps its text and applyEditorTo still writes it to the settings.
    myWorkingDirectoryLabel.setVisible(showWorkingDirectory);
    myWorkingDirectoryField.setVisible(showWorkingDirectory);
  }

  /** The name of the interpreter selected now; read when asked, so it follows the combo box. */
  @NotNull
  public Supplier<@Nullable String> getInterpreterName() {
    return () -> myInterpreterComboBox.getSelectedItemName();
  }

  @NotNull
  public PhpInterpreterComboBox getPhpInterpreterComboBox() {
    return myInterpreterComboBox;
  }

  public void resetEditorFrom(@NotNull PhpCommandLineSettings settings) {
    myInterpreterComboBox.reset(settings.getInterpreterSettings().getInterpreterName());
    // A null from the settings shows as an empty field.
    myInterpreterOptionsField.setText(StringUtil.notNullize(settings.getParameters()));
    myWorkingDirectoryField.setText(StringUtil.notNullize(settings.getWorkingDirectory()));
    myEnvironmentField.setText(formatEnvs(settings.getEnvs()));
    myPassParentEnvsCheckBox.setSelected(settings.isPassParentEnvs());
  }

  public void applyEditorTo(@NotNull PhpCommandLineSettings settings) throws ConfigurationException {
    settings.getInterpreterSettings().setInterpreterName(myInterpreterComboBox.getSelectedItemName());
    // Parameters are stored trimmed and may be "", while a blank working directory below is stored
    // as null.
    settings.setParameters(myInterpreterOptionsField.getText().trim());
    settings.setWorkingDirectory(StringUtil.nullize(myWorkingDirectoryField.getText().trim()));
    // parseEnvs may throw here; the interpreter, parameters and working directory are already
    // written by then, and the pass-parent flag is not.
    settings.setEnvs(parseEnvs(myEnvironmentField.getText()));
    settings.setPassParentEnvs(myPassParentEnvsCheckBox.isSelected());
  }

  @NotNull
  static String formatEnvs(@NotNull Map<String, String> envs) {
    // Writes the pairs in map order, e.g. {A=1, B=2} becomes "A=1;B=2", the form parseEnvs reads
    // back.
    StringBuilder result = new StringBuilder();
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      if (result.length() > 0) result.append(';');
      result.append(entry.getKey()).append('=').append(entry.getValue());
    }
    return result.toString();
  }

  /** Parses {@code A=1;B=2}; a pair without a name is an error, one without '=' has an empty value. */
  @NotNull
  static Map<String, String> parseEnvs(@NotNull String text) throws ConfigurationException {
    // Keeps the typed order, so formatEnvs writes the pairs back in the same order.
    Map<String, String> envs = new LinkedHashMap<>();
    for (String pair : StringUtil.split(text, ";")) {
      // Blank pieces, as in "A=1;;B=2" or a trailing ';', are skipped rather than reported.
      if (StringUtil.isEmptyOrSpaces(pair)) continue;
      int eq = pair.indexOf('=');
      // Only the name is trimmed; in " A = 1" the name is "A" and the value " 1" keeps its blank.
      String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
      if (name.isEmpty()) {
        throw new ConfigurationException(PhpBundle.message("php.run.configuration.environment.variable.without.name", pair.trim()));
      }
      // Only the first '=' separates, so "A=x=y" gives value "x=y"; a repeated name keeps the last
      // value at its first position.
      envs.put(name, eq < 0 ? "" : pair.substring(eq + 1));
    }
    return envs;
  }

  /**
   * Builds the form: one labelled row for each setting.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel(new GridBagLayout());
    myInterpreterComboBox = new PhpRunConfigurationInterpreterCombobox(null, null);
    myInterpreterOptionsField = new JTextField();
    myWorkingDirectoryLabel = new JLabel(PhpBundle.message("php.run.configuration.working.directory"));
    myWorkingDirectoryField = new TextFieldWithBrowseButton();
    myEnvironmentField = new JTextField();
    // The checkbox starts selected until resetEditorFrom sets it.
    myPassParentEnvsCheckBox = new JCheckBox(PhpBundle.message("php.run.configuration.pass.parent.envs"), true);
    addRow(0, new JLabel(PhpBundle.message("php.run.configuration.interpreter")), myInterpreterComboBox);
    addRow(1, new JLabel(PhpBundle.message("php.run.configuration.interpreter.options")), myInterpreterOptionsField);
    addRow(2, myWorkingDirectoryLabel, myWorkingDirectoryField);
    addRow(3, new JLabel(PhpBundle.message("php.run.configuration.environment.variables")), myEnvironmentField);
    // Row without a label: the checkbox sits in the field column.
    addRow(4, null, myPassParentEnvsCheckBox);
  }

  private void addRow(int row, @Nullable JComponent label, @NotNull JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    if (label != null) {
      c.gridx = 0;
      myMainPanel.add(label, c);
    }
    c.gridx = 1;
    // Only the field column takes extra width, so labels keep their preferred size.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    myMainPanel.add(field, c);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}
