package com.jetbrains.php.tools.quality;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings form of one tool configuration: the tool's path (checked by running it with
 * "--version" and reading its answer), the timeout, and the tool's own options below.
 */
public abstract class QualityToolConfigurableForm<C extends QualityToolConfiguration> implements Configurable {
  private final Project myProject;
  private final C myConfiguration;
  private final @Nls String myToolName;
  private final String myToolLauncherName;
  private final QualityToolCustomSettings myCustomConfigurable;

  private JPanel myPanel;
  private TextFieldWithBrowseButton myPathField;
  private JSpinner myTimeoutSpinner;
  private JLabel myValidationLabel;

  protected QualityToolConfigurableForm(@NotNull Project project,
                                        @NotNull C configuration,
                                        @NotNull @Nls String toolName,
                                        @NotNull String toolLauncherName) {
    myProject = project;
    myConfiguration = configuration;
    myToolName = toolName;
    myToolLauncherName = toolLauncherName;
    // Asked once here; the same object serves every later build of the page.
    myCustomConfigurable = getCustomConfigurable(project, configuration);
  }

  public C getConfiguration() {
    return myConfiguration;
  }

  public @Nls String getToolName() {
    return myToolName;
  }

  public String getToolLauncherName() {
    return myToolLauncherName;
  }

  public abstract QualityToolType getQualityToolType();

  /**
   * Judges the tool's answer to "--version": (valid, message to show).
   */
  @NotNull
  public abstract Pair<Boolean, String> validateMessage(String message);

  /**
   * Null means the tool has no options of its own on this form.
   */
  @Nullable
  public QualityToolCustomSettings getCustomConfigurable(@NotNull Project project, @NotNull C configuration) {
    return null;
  }

  /**
   * A tool file is one whose name starts with the launcher's name, e.g. "phpcs" or "phpcs.bat".
   */
  public boolean isValidToolFile(VirtualFile toolFile) {
    // Null and directories are rejected. The match is by prefix only, so any name that begins with
    // the launcher's name passes.
    return toolFile != null && !toolFile.isDirectory() && toolFile.getName().startsWith(myToolLauncherName);
  }

  @NotNull
  public String getId() {
    // Unique per launcher name, e.g. "settings.php.quality.tools.phpcs".
    return "settings.php.quality.tools." + myToolLauncherName;
  }

  @Override
  public @Nls String getDisplayName() {
    return myToolName;
  }

  /**
   * "1.2" and "1.2.3" give versions; text that does not start with a number gives null.
   */
  @Nullable
  protected static Version extractVersion(@Nullable String versionString) {
    // The text is trimmed before both the digit check and parsing, so " 1.2.3 " parses, while
    // "v1.2" and blank text give null.
    if (StringUtil.isEmptyOrSpaces(versionString) || !Character.isDigit(versionString.trim().charAt(0))) return null;
    return Version.parseVersion(versionString.trim());
  }

  protected void addBrowseFolderListener(@NotNull Project project, @NotNull TextFieldWithBrowseButton textField) {
    textField.addBrowseFolderListener(myToolName, null, project, FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor());
  }

  @Override
  public JComponent createComponent() {
    if (myPanel != null) return myPanel;
    myPathField = new TextFieldWithBrowseButton();
    addBrowseFolderListener(myProject, myPathField);
    // A negative stored timeout is shown as 0. The arrows step by 1000 ms, one second.
    myTimeoutSpinner = new JSpinner(new SpinnerNumberModel(Math.max(myConfiguration.getTimeout(), 0), 0, Integer.MAX_VALUE, 1000));
    myValidationLabel = new JLabel();
    final JButton validateButton = new JButton("Validate");
    // This checks the path as typed, not the saved setting, and uses the spinner's current
    // timeout.
    validateButton.addActionListener(e -> {
      final Pair<Boolean, String> result = validate(myPathField.getText().trim());
      myValidationLabel.setText(result.second);
    });

    final JPanel fields = new JPanel(new GridBagLayout());
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    // Row 0 holds the label, the stretching path field and the button. Row 1 holds the timeout.
    // Row 2 holds the result label across all three columns.
    c.gridy = 0;
    fields.add(new JLabel(myToolName + " path:"), c);
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    fields.add(myPathField, c);
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    fields.add(validateButton, c);
    c.gridy = 1;
    fields.add(new JLabel("Timeout (ms):"), c);
    fields.add(myTimeoutSpinner, c);
    c.gridy = 2;
    c.gridwidth = 3;
    fields.add(myValidationLabel, c);

    myPanel = new JPanel(new BorderLayout());
    myPanel.add(fields, BorderLayout.NORTH);
    if (myCustomConfigurable != null) {
      final JComponent custom = myCustomConfigurable.createComponent();
      if (custom != null) myPanel.add(custom, BorderLayout.CENTER);
    }
    // reset returns early while myPanel is null, so it must come after myPanel is set.
    reset();
    return myPanel;
  }

  /**
   * A local path must name an existing file; then the tool is run with "--version" through the
   * configuration's interpreter and its answer judged by validateMessage.
   */
  @NotNull
  private Pair<Boolean, String> validate(@NotNull String path) {
    if (StringUtil.isEmpty(path)) {
      return Pair.create(false, PhpBundle.message("quality.tool.path.must.not.be.empty"));
    }
    // With an interpreter set, the path is not looked up on this machine; running the tool
    // decides.
    if (StringUtil.isEmpty(myConfiguration.getInterpreterId()) && !new File(FileUtil.toSystemDependentName(path)).isFile()) {
      return Pair.create(false, PhpBundle.message("quality.tool.file.not.found"));
    }
    try {
      final ProcessOutput output =
        QualityToolProcessCreator.getToolOutput(myProject, myConfiguration.getInterpreterId(), path, getTimeout(),
                                                PhpBundle.message("validating1"), myPanel, "--version");
      String out = output.getStdout();
      // Some tools answer on the error stream.
      if (StringUtil.isEmptyOrSpaces(out)) {
        out = output.getStderr();
      }
      return validateMessage(out.trim());
    }
    catch (ExecutionException e) {
      // A failed run is reported as invalid with the exception's message, or empty text when there
      // is none.
      return Pair.create(false, StringUtil.notNullize(e.getMessage()));
    }
  }

  private int getTimeout() {
    // Before the form exists, the stored timeout stands in for the spinner.
    return myTimeoutSpinner != null ? ((Number)myTimeoutSpinner.getValue()).intValue() : myConfiguration.getTimeout();
  }

  @Override
  public boolean isModified() {
    // Without built widgets there is nothing to differ.
    if (myPanel == null) return false;
    // A null stored path equals an empty field, and surrounding spaces in the field do not count
    // as a change.
    return !StringUtil.equals(StringUtil.notNullize(myConfiguration.getToolPath()), myPathField.getText().trim()) ||
           myConfiguration.getTimeout() != getTimeout() ||
           myCustomConfigurable != null && myCustomConfigurable.isModified();
  }

  @Override
  public void apply() throws ConfigurationException {
    if (myPanel == null) return;
    // Saved trimmed, matching the comparison in isModified.
    myConfiguration.setToolPath(myPathField.getText().trim());
    myConfiguration.setTimeout(getTimeout());
    if (myCustomConfigurable != null) {
      myCustomConfigurable.apply();
    }
  }

  @Override
  public void reset() {
    if (myPanel == null) return;
    myPathField.setText(myConfiguration.getToolPath());
    myTimeoutSpinner.setValue(Math.max(myConfiguration.getTimeout(), 0));
    myValidationLabel.setText("");
    if (myCustomConfigurable != null) {
      myCustomConfigurable.reset();
    }
  }

  @Override
  public void disposeUIResources() {
    if (myCustomConfigurable != null) {
      myCustomConfigurable.disposeUIResources();
    }
    // Dropping the panel makes the next createComponent build new widgets.
    myPanel = null;
  }
}
