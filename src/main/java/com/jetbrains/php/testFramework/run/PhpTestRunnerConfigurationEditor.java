package com.jetbrains.php.testFramework.run;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.TextFieldCompletionProvider;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;
import com.jetbrains.php.testFramework.run.PhpTestRunnerSettings.Scope;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The test runner part of test run configurations: what to run (one of the framework's scopes:
 * a type, a directory, a file, a method in a file, or a configuration file), an alternative
 * configuration file and the runner's own options.
 */
public class PhpTestRunnerConfigurationEditor {
  private JPanel myMainPanel;
  /**
   * EnumMap keeps the scopes in declaration order, so getSelectedScope and the form rows follow
   * that order.
   */
  private final Map<Scope, JRadioButton> myScopeButtons = new EnumMap<>(Scope.class);
  private JComboBox<String> myTypeComboBox;
  private TextFieldWithBrowseButton myDirectoryField;
  private TextFieldWithBrowseButton myFileField;
  private JTextField myMethodField;
  private TextFieldWithBrowseButton myConfigurationFileField;
  private JCheckBox myUseAlternativeConfigurationFileCheckBox;
  private TextFieldWithBrowseButton myAlternativeConfigurationFileField;
  private JTextField myTestRunnerOptionsField;
  private JLabel myRunnerOptionsDocumentationLabel;

  public PhpTestRunnerConfigurationEditor() {
    // Builds every field here; init, the setters and reset all assume these fields exist.
    $$$setupUI$$$();
  }

  /**
   * @param scopes              the scopes the framework supports, with their titles; the others are hidden
   * @param methodCompletion    completes method names in the method field (not offered by this plain form)
   * @param interpreterName     the interpreter selected in the command line part (not needed by this plain form)
   */
  public void init(@NotNull Project project,
                   @NotNull Map<Scope, @Nls String> scopes,
                   @NotNull TextFieldCompletionProvider methodCompletion,
                   @NotNull PhpTestFrameworkType frameworkType,
                   @NotNull Supplier<@Nullable String> interpreterName) {
    // Buttons without a title are hidden but stay in the button group and the map.
    for (Map.Entry<Scope, JRadioButton> entry : myScopeButtons.entrySet()) {
      String title = scopes.get(entry.getKey());
      entry.getValue().setVisible(title != null);
      if (title != null) entry.getValue().setText(title);
    }
    // The directory field picks a single folder; the file fields pick a single file, not a jar.
    myDirectoryField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFolderDescriptor());
    myFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    myConfigurationFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    myAlternativeConfigurationFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
  }

  public void setSupportedTypes(@NotNull List<@Nls String> types) {
    // Replaces the whole list. The type set later by resetEditorFrom is only selected if it is one
    // of these.
    myTypeComboBox.setModel(new DefaultComboBoxModel<>(types.toArray(new String[0])));
  }

  public void setRunnerOptionsDocumentation(@NotNull String documentation) {
    myRunnerOptionsDocumentationLabel.setText(documentation);
    // The label starts hidden and is shown only once documentation is given.
    myRunnerOptionsDocumentationLabel.setVisible(true);
  }

  /**
   * The path field of a scope; the method scope names its file in the file field.
   */
  @NotNull
  public TextFieldWithBrowseButton getByScope(@NotNull Scope scope) {
    switch (scope) {
      case Directory:
        return myDirectoryField;
      case File:
      // The method scope shares the file field, since a method is named inside a file. Type, and
      // any other scope, has no path field and throws.
      case Method:
        return myFileField;
      case ConfigurationFile:
        return myConfigurationFileField;
      default:
        throw new IllegalArgumentException("No path field for scope " + scope);
    }
  }

  public void resetEditorFrom(@NotNull PhpTestRunnerSettings settings) {
    JRadioButton button = myScopeButtons.get(settings.getScope());
    // A scope without a button leaves the current selection as it is.
    if (button != null) button.setSelected(true);
    myTypeComboBox.setSelectedItem(settings.getSelectedType());
    myDirectoryField.setText(StringUtil.notNullize(settings.getDirectoryPath()));
    myFileField.setText(StringUtil.notNullize(settings.getFilePath()));
    myMethodField.setText(StringUtil.notNullize(settings.getMethodName()));
    myConfigurationFileField.setText(StringUtil.notNullize(settings.getConfigurationFilePath()));
    myUseAlternativeConfigurationFileCheckBox.setSelected(settings.isUseAlternativeConfigurationFile());
    // Both configuration file fields load the one stored path, matching how applyEditorTo saves
    // it.
    myAlternativeConfigurationFileField.setText(StringUtil.notNullize(settings.getConfigurationFilePath()));
    myTestRunnerOptionsField.setText(StringUtil.notNullize(settings.getTestRunnerOptions()));
  }

  public void applyEditorTo(@NotNull PhpTestRunnerSettings settings) throws ConfigurationException {
    Scope scope = getSelectedScope();
    settings.setScope(scope);
    settings.setSelectedType((String)myTypeComboBox.getSelectedItem());
    // Blank text is stored as null, so emptying a field clears the setting; resetEditorFrom turns
    // null back into empty text.
    settings.setDirectoryPath(StringUtil.nullize(myDirectoryField.getText().trim()));
    settings.setFilePath(StringUtil.nullize(myFileField.getText().trim()));
    settings.setMethodName(StringUtil.nullize(myMethodField.getText().trim()));
    settings.setUseAlternativeConfigurationFile(myUseAlternativeConfigurationFileCheckBox.isSelected());
    // The configuration file scope and the alternative configuration file share one setting.
    String configurationFile = scope == Scope.ConfigurationFile ? myConfigurationFileField.getText() : myAlternativeConfigurationFileField.getText();
    // With the ConfigurationFile scope, the alternative field's text is dropped.
    settings.setConfigurationFilePath(StringUtil.nullize(configurationFile.trim()));
    settings.setTestRunnerOptions(StringUtil.nullize(myTestRunnerOptionsField.getText().trim()));
  }

  @NotNull
  private Scope getSelectedScope() {
    for (Map.Entry<Scope, JRadioButton> entry : myScopeButtons.entrySet()) {
      if (entry.getValue().isSelected()) return entry.getKey();
    }
    // This fallback matches the Directory button that is selected when the form is built.
    return Scope.Directory;
  }

  /**
   * Builds the form: a radio button for each scope with its field, then the options.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel(new GridBagLayout());
    myTypeComboBox = new JComboBox<>();
    myDirectoryField = new TextFieldWithBrowseButton();
    myFileField = new TextFieldWithBrowseButton();
    myMethodField = new JTextField();
    myConfigurationFileField = new TextFieldWithBrowseButton();
    myUseAlternativeConfigurationFileCheckBox = new JCheckBox(PhpBundle.message("php.test.run.configuration.use.alternative.configuration.file"));
    myAlternativeConfigurationFileField = new TextFieldWithBrowseButton();
    myTestRunnerOptionsField = new JTextField();
    myRunnerOptionsDocumentationLabel = new JLabel();
    myRunnerOptionsDocumentationLabel.setVisible(false);

    ButtonGroup group = new ButtonGroup();
    int row = 0;
    for (Scope scope : Scope.values()) {
      // The enum name is the label until init sets the framework's title.
      JRadioButton button = new JRadioButton(scope.name());
      group.add(button);
      myScopeButtons.put(scope, button);
      // Type gets the combo box and Method the method field; every other scope must have a
      // getByScope field, or building the form throws.
      addRow(row++, button, scope == Scope.Type ? myTypeComboBox
                            : scope == Scope.Method ? myMethodField
                            : getByScope(scope));
    }
    // A button group starts with nothing selected, so Directory is made the default.
    myScopeButtons.get(Scope.Directory).setSelected(true);
    addRow(row++, myUseAlternativeConfigurationFileCheckBox, myAlternativeConfigurationFileField);
    addRow(row++, new JLabel(PhpBundle.message("php.test.run.configuration.test.runner.options")), myTestRunnerOptionsField);
    // No label here: the documentation occupies only the field column.
    addRow(row, null, myRunnerOptionsDocumentationLabel);
  }

  private void addRow(int row, @Nullable JComponent label, @NotNull JComponent field) {
    // The label sits in column 0 without stretching; the field goes in column 1 and takes the
    // spare width.
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    if (label != null) {
      c.gridx = 0;
      myMainPanel.add(label, c);
    }
    c.gridx = 1;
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
