package com.jetbrains.php.phpunit;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.phpunit.PhpUnitTestRunnerSettings.Scope;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The test runner part of the PHPUnit run configuration: what to run (a directory, a class in a
 * file, a method, the configuration file's suites or test patterns), alternative configuration
 * and bootstrap files, and PHPUnit options.
 */
public class PhpUnitTestRunnerConfigurationEditor {
  private JPanel myMainPanel;
  private final Map<Scope, JRadioButton> myScopeButtons = new EnumMap<>(Scope.class);
  private TextFieldWithBrowseButton myDirectoryField;
  private TextFieldWithBrowseButton myFileField;
  private JTextField myClassField;
  private JTextField myMethodField;
  private JCheckBox myUseConfigurationFileCheckBox;
  private TextFieldWithBrowseButton myConfigurationFileField;
  private JCheckBox myUseBootstrapFileCheckBox;
  private TextFieldWithBrowseButton myBootstrapFileField;
  private JTextField myTestRunnerOptionsField;
  private JLabel myWarningLabel;
  private List<PhpUnitTestPattern> myTestPatterns = List.of();
  private Supplier<@Nullable String> myInterpreterName;

  public PhpUnitTestRunnerConfigurationEditor() {
    // Builds every component before init, which adds browse listeners to them; the fields are
    // non-null from here on.
    $$$setupUI$$$();
  }

  public void init(@NotNull Project project, @NotNull PhpUnitRunConfigurationEditor parent, @NotNull Supplier<@Nullable String> interpreterName) {
    myInterpreterName = interpreterName;
    myDirectoryField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFolderDescriptor());
    myFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    myConfigurationFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    myBootstrapFileField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
    // Shows the warning at once for the interpreter chosen when the editor opens.
    validate(project);
  }

  /** Shows a warning when no PHPUnit settings exist for the interpreter chosen in the command line part. */
  public void validate(@NotNull Project project) {
    // Before init there is no supplier, so the local settings are checked.
    String name = myInterpreterName != null ? myInterpreterName.get() : null;
    PhpInterpreter interpreter = name != null ? PhpInterpretersManagerImpl.getInstance(project).findInterpreter(name) : null;
    PhpUnitSettingsManager manager = PhpUnitSettingsManager.getInstance(project);
    // A remote interpreter has its own PHPUnit settings. Any other interpreter, or none named or
    // found, uses the local settings.
    Object settings = interpreter != null && interpreter.isRemote() ? manager.getSettingsByInterpreter(interpreter) : manager.getLocalSettings();
    // The message names the interpreter, or PhpUnitSettings.LOCAL when none is named. When
    // settings exist, the label is emptied and hidden.
    myWarningLabel.setText(settings == null ? PhpBundle.message("phpunit.run.configuration.no.phpunit.settings", StringUtil.notNullize(name, PhpUnitSettings.LOCAL)) : "");
    myWarningLabel.setVisible(settings == null);
  }

  public void resetEditorFrom(@NotNull PhpUnitTestRunnerSettings settings) {
    // $$$setupUI$$$ makes a button for every Scope, so get finds one. The ButtonGroup deselects
    // the others.
    myScopeButtons.get(settings.getScope()).setSelected(true);
    myDirectoryField.setText(StringUtil.notNullize(settings.getDirectoryPath()));
    myFileField.setText(StringUtil.notNullize(settings.getFilePath()));
    myClassField.setText(StringUtil.notNullize(settings.getClassName()));
    myMethodField.setText(StringUtil.notNullize(settings.getMethodName()));
    myUseConfigurationFileCheckBox.setSelected(settings.isUseAlternativeConfigurationFile());
    myConfigurationFileField.setText(StringUtil.notNullize(settings.getConfigurationFilePath()));
    myUseBootstrapFileCheckBox.setSelected(settings.isUseAlternativeBootstrapFile());
    myBootstrapFileField.setText(StringUtil.notNullize(settings.getBootstrapFilePath()));
    myTestRunnerOptionsField.setText(StringUtil.notNullize(settings.getTestRunnerOptions()));
    // Copied so later changes to the settings' list do not change what applyEditorTo writes back.
    // This form does not edit patterns; they pass through unchanged.
    myTestPatterns = List.copyOf(settings.getTestPatterns());
  }

  public void applyEditorTo(@NotNull PhpUnitTestRunnerSettings settings) throws ConfigurationException {
    // XML is the fallback when no button is selected; the ButtonGroup allows at most one
    // selection.
    Scope scope = Scope.XML;
    for (Map.Entry<Scope, JRadioButton> entry : myScopeButtons.entrySet()) {
      if (entry.getValue().isSelected()) scope = entry.getKey();
    }
    settings.setScope(scope);
    // Each text is trimmed and a blank field is stored as null. The paths of all scopes are kept,
    // not just the one selected.
    settings.setDirectoryPath(StringUtil.nullize(myDirectoryField.getText().trim()));
    settings.setFilePath(StringUtil.nullize(myFileField.getText().trim()));
    settings.setClassName(StringUtil.nullize(myClassField.getText().trim()));
    settings.setMethodName(StringUtil.nullize(myMethodField.getText().trim()));
    // The checkbox and its path are stored separately, so a path is kept while the checkbox is
    // off.
    settings.setUseAlternativeConfigurationFile(myUseConfigurationFileCheckBox.isSelected());
    settings.setConfigurationFilePath(StringUtil.nullize(myConfigurationFileField.getText().trim()));
    settings.setUseAlternativeBootstrapFile(myUseBootstrapFileCheckBox.isSelected());
    settings.setBootstrapFilePath(StringUtil.nullize(myBootstrapFileField.getText().trim()));
    settings.setTestRunnerOptions(StringUtil.nullize(myTestRunnerOptionsField.getText().trim()));
    settings.setTestPatterns(myTestPatterns);
  }

  /**
   * The one file all patterns are in, else the deepest folder holding all their files; null when a
   * pattern names no existing file.
   */
  @Nullable
  public static VirtualFile getCommonFileOrDirectory(@NotNull List<PhpUnitTestPattern> patterns) {
    // Stays null for an empty list, since the loop never runs. For example, a/b/T1.php and
    // a/b/T2.php give a/b; T1.php twice gives that file; a/b/T1.php and a/c/T2.php give a.
    VirtualFile common = null;
    for (PhpUnitTestPattern pattern : patterns) {
      String path = pattern.getContainingFileAbsolutePath();
      VirtualFile file = path == null ? null : LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path));
      if (file == null) return null;
      if (common == null) {
        common = file;
        continue;
      }
      // Climbs from the current common item until it is the file or an ancestor of it. A common
      // file therefore first becomes its folder.
      while (common != null && !common.equals(file) && !VfsUtilCore.isAncestor(common, file, false)) {
        common = common.getParent();
      }
      // Files with no shared ancestor, such as files on different roots, have no common item.
      if (common == null) return null;
    }
    return common;
  }

  /** Puts the common path into the settings: into the file field when it is a file, else into the directory field. */
  public static void setCommonPath(@NotNull PhpUnitTestRunnerSettings settings, @Nullable VirtualFile common) {
    // Exactly one of the two paths is set; a null common item clears both.
    if (common != null && !common.isDirectory()) {
      settings.setFilePath(common.getPath());
      settings.setDirectoryPath(null);
    }
    else {
      settings.setFilePath(null);
      settings.setDirectoryPath(common != null ? common.getPath() : null);
    }
  }

  /**
   * Builds the form: a radio button for each scope with its fields, then the files and options.
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel(new GridBagLayout());
    myDirectoryField = new TextFieldWithBrowseButton();
    myFileField = new TextFieldWithBrowseButton();
    myClassField = new JTextField();
    myMethodField = new JTextField();
    myUseConfigurationFileCheckBox = new JCheckBox(PhpBundle.message("phpunit.run.configuration.use.alternative.configuration.file"));
    myConfigurationFileField = new TextFieldWithBrowseButton();
    myUseBootstrapFileCheckBox = new JCheckBox(PhpBundle.message("phpunit.run.configuration.use.alternative.bootstrap.file"));
    myBootstrapFileField = new TextFieldWithBrowseButton();
    myTestRunnerOptionsField = new JTextField();
    myWarningLabel = new JLabel();
    myWarningLabel.setVisible(false);

    ButtonGroup group = new ButtonGroup();
    int row = 0;
    // One button per Scope, in declaration order and labelled with the enum name, each on its own
    // row above the fields.
    for (Scope scope : Scope.values()) {
      JRadioButton button = new JRadioButton(scope.name());
      group.add(button);
      myScopeButtons.put(scope, button);
      addRow(row++, button, null);
    }
    // XML is selected by default, matching the fallback in applyEditorTo.
    myScopeButtons.get(Scope.XML).setSelected(true);
    addRow(row++, new JLabel(PhpBundle.message("phpunit.run.configuration.directory")), myDirectoryField);
    addRow(row++, new JLabel(PhpBundle.message("phpunit.run.configuration.file")), myFileField);
    addRow(row++, new JLabel(PhpBundle.message("phpunit.run.configuration.class")), myClassField);
    addRow(row++, new JLabel(PhpBundle.message("phpunit.run.configuration.method")), myMethodField);
    addRow(row++, myUseConfigurationFileCheckBox, myConfigurationFileField);
    addRow(row++, myUseBootstrapFileCheckBox, myBootstrapFileField);
    addRow(row++, new JLabel(PhpBundle.message("phpunit.run.configuration.test.runner.options")), myTestRunnerOptionsField);
    // The warning takes the field column of the last row.
    addRow(row, null, myWarningLabel);
  }

  private void addRow(int row, @Nullable JComponent label, @Nullable JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    // The layout copies the constraints when a component is added, so reusing c for the field
    // leaves the label's constraints unchanged.
    c.gridy = row;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    if (label != null) {
      c.gridx = 0;
      myMainPanel.add(label, c);
    }
    if (field != null) {
      // Labels sit in column 0 at their natural size. Fields in column 1 take the spare width and
      // stretch horizontally.
      c.gridx = 1;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      myMainPanel.add(field, c);
    }
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }
}
