package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.jetbrains.php.config.phpInfo.PhpInfo;
import com.jetbrains.php.config.phpInfo.PhpNonPersistedInfo;
import com.jetbrains.php.run.PhpConfigurationOption;
import com.jetbrains.php.ui.ResultMessage;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of one interpreter: the path to the PHP executable, the debugger extension, a custom php.ini, the
 * configuration options and whether the interpreter belongs to the project only; below them what the interpreter
 * reported about itself (version, php.ini, debugger), which can be loaded again. Subclasses say how the path is shown
 * and stored and how commands run on the interpreter.
 */
public abstract class PhpInterpreterComponent {
  protected static final String OPEN_IN_EDITOR = "Open in Editor";

  protected @NotNull Project myProject;
  protected final @NotNull PhpSdkAdditionalData mySdkAdditionalData;
  /**
   * Two columns, filled row by row, so the order of the adds in init pairs each label with the
   * field after it. The project-level checkbox and the reload button share one row.
   */
  protected final JPanel myMainPanel = new JPanel(new GridLayout(0, 2));
  protected final TextFieldWithBrowseButton myPathTextField = new TextFieldWithBrowseButton();
  protected final TextFieldWithBrowseButton myDebuggerExtensionTextField = new TextFieldWithBrowseButton();
  protected final JTextField myCustomIniTextField = new JTextField();
  protected final JCheckBox myIsProjectLevel = new JCheckBox("Visible only for this project");
  protected final PhpConfigurationOptionsComponent myOptionsComponent = new PhpConfigurationOptionsComponent();
  protected @Nullable PhpInfo myLastLoadedInfo;
  protected @Nullable PhpNonPersistedInfo myLastLoadedNonPersistedInfo;
  private final JLabel myVersionLabel = new JLabel();
  private final JLabel myConfigurationFileLabel = new JLabel();
  private final JLabel myDebuggerLabel = new JLabel();
  private final JLabel myMessageLabel = new JLabel();
  private final JButton myReloadButton = new JButton("Reload phpinfo");
  /**
   * Parent of the options component. Disposing it in disposeUIResources disposes that component
   * too.
   */
  private final Disposable myComponentDisposable = Disposer.newDisposable();

  protected PhpInterpreterComponent(@NotNull Project project, @NotNull PhpSdkAdditionalData sdkAdditionalData) {
    myProject = project;
    mySdkAdditionalData = sdkAdditionalData;
    // Ties the options component's lifetime to this editor's disposable.
    Disposer.register(myComponentDisposable, myOptionsComponent);
  }

  /**
   * Lays out the fields; subclasses add their listeners after calling it.
   */
  protected void init(@NotNull String interpreterName) {
    // Clears the panel first so a second call does not add the fields to it twice.
    myMainPanel.removeAll();
    myMainPanel.add(new JLabel("PHP executable:"));
    myMainPanel.add(myPathTextField);
    myMainPanel.add(new JLabel("Debugger extension:"));
    myMainPanel.add(myDebuggerExtensionTextField);
    myMainPanel.add(new JLabel("Configuration options:"));
    myMainPanel.add(myOptionsComponent);
    myMainPanel.add(new JLabel("Custom php.ini:"));
    myMainPanel.add(myCustomIniTextField);
    myMainPanel.add(myIsProjectLevel);
    myMainPanel.add(myReloadButton);
    myMainPanel.add(new JLabel("PHP version:"));
    myMainPanel.add(myVersionLabel);
    myMainPanel.add(new JLabel("Configuration file:"));
    myMainPanel.add(myConfigurationFileLabel);
    myMainPanel.add(new JLabel("Debugger:"));
    myMainPanel.add(myDebuggerLabel);
    myMainPanel.add(myMessageLabel);
    // The reload runs only when canReloadPhpInfo allows it, and its result goes to the message
    // label at the bottom.
    myReloadButton.addActionListener(e -> {
      if (canReloadPhpInfo()) {
        showMessage(reloadPhpInfo());
      }
    });
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  protected abstract @NlsSafe String getInterpreterPath(@NotNull String interpreterName,
                                                        @NotNull PhpSdkAdditionalData additionalData,
                                                        @NotNull PhpInterpreter interpreter);

  /**
   * The home path the interpreter gets on apply.
   */
  protected abstract @NlsSafe String getNewFullInterpreterPath() throws RemoteSdkException;

  protected abstract @NotNull @NlsSafe String getPresentableInterpreterPath(@NotNull String interpreterName,
                                                                            @NotNull PhpSdkAdditionalData additionalData,
                                                                            @NotNull PhpInterpreter interpreter);

  /**
   * Runs the interpreter with one argument (e.g. "--ini"); null when there is no interpreter to run.
   */
  protected abstract @Nullable ProcessOutput executeCommand(@NotNull @Nls String title, @NotNull String arg) throws ExecutionException;

  /**
   * Asks the interpreter about itself again and shows the result.
   */
  protected abstract @NotNull ResultMessage reloadPhpInfo();

  protected abstract boolean canReloadPhpInfo();

  /**
   * The path in the path field as the interpreter sees it.
   */
  protected String getInterpreterPath() {
    // isModified compares this against the stored path from the abstract getInterpreterPath, so
    // both must use the same form of the path.
    return myPathTextField.getText();
  }

  protected @Nullable PhpConfigurationFileAction createOpenFileAction() {
    return null;
  }

  protected boolean isSdkSupported(PhpSdkAdditionalData sdkData) {
    return true;
  }

  public @Nullable PhpInfo getLastLoadedPhpInfo() {
    return myLastLoadedInfo;
  }

  public @Nullable PhpNonPersistedInfo getLastLoadedNonPersistedInfo() {
    return myLastLoadedNonPersistedInfo;
  }

  /**
   * The options php runs with: the configuration options, then the debugger extension as a zend_extension.
   */
  protected @NotNull List<PhpConfigurationOption> getConfigurationOption() {
    // Copied so the zend_extension added below does not go into the list the options component
    // returned.
    List<PhpConfigurationOption> options = new ArrayList<>(myOptionsComponent.getConfigurationOptions());
    String debuggerExtension = myDebuggerExtensionTextField.getText().trim();
    // A blank debugger field adds no option.
    if (!debuggerExtension.isEmpty()) {
      options.add(PhpConfigurationOption.createZendExtensionOption(debuggerExtension));
    }
    return options;
  }

  /**
   * Shows what was last loaded about the interpreter (empty when nothing is known).
   */
  protected void resetPhpInfo() {
    PhpInfo info = myLastLoadedInfo;
    // With no info loaded, all three labels are cleared.
    myVersionLabel.setText(info == null ? "" : info.getVersion());
    myConfigurationFileLabel.setText(info == null ? "" : info.getConfigurationFile());
    // Several debuggers are joined with ", ", e.g. "A, B". An empty list shows nothing.
    myDebuggerLabel.setText(info == null || info.getDebuggers().isEmpty() ? "" : StringUtil.join(info.getDebuggers(), Object::toString, ", "));
  }

  private void showMessage(@NotNull ResultMessage message) {
    myMessageLabel.setText(message.getMessage());
  }

  public void reset(@NotNull String interpreterName, @NotNull PhpSdkAdditionalData additionalData, @NotNull PhpInterpreter interpreter) {
    // The field shows the presentable path, while isModified compares the field with
    // getInterpreterPath(...).
    myPathTextField.setText(getPresentableInterpreterPath(interpreterName, additionalData, interpreter));
    // Null is shown as "", and isModified applies the same notNullize, so an unset value does not
    // count as a change.
    myDebuggerExtensionTextField.setText(StringUtil.notNullize(interpreter.getDebuggerExtension()));
    myCustomIniTextField.setText(StringUtil.notNullize(interpreter.getCustomIni()));
    myIsProjectLevel.setSelected(interpreter.isProjectLevel());
    myOptionsComponent.setConfigurationOptions(interpreter.getConfigurationOptions());
    resetPhpInfo();
  }

  public boolean isModified(@NotNull String interpreterName, @NotNull PhpSdkAdditionalData additionalData, @NotNull PhpInterpreter interpreter) {
    // The field text is compared untrimmed while apply trims it, so a trailing space alone counts
    // as a change.
    return !Objects.equals(StringUtil.notNullize(getInterpreterPath(interpreterName, additionalData, interpreter)), getInterpreterPath()) ||
           !Objects.equals(StringUtil.notNullize(interpreter.getDebuggerExtension()), myDebuggerExtensionTextField.getText()) ||
           !Objects.equals(StringUtil.notNullize(interpreter.getCustomIni()), myCustomIniTextField.getText()) ||
           interpreter.isProjectLevel() != myIsProjectLevel.isSelected() ||
           !interpreter.getConfigurationOptions().equals(myOptionsComponent.getConfigurationOptionsData());
  }

  public void apply(@NotNull PhpInterpreter interpreter) throws RemoteSdkException, ConfigurationException {
    // Runs first, so if building the path throws, none of the interpreter's fields have been
    // changed.
    interpreter.setHomePath(getNewFullInterpreterPath());
    // A blank field is stored as null, which reset shows again as "".
    interpreter.setDebuggerExtension(StringUtil.nullize(myDebuggerExtensionTextField.getText().trim()));
    interpreter.setCustomIni(StringUtil.nullize(myCustomIniTextField.getText().trim()));
    interpreter.setIsProjectLevel(myIsProjectLevel.isSelected());
    interpreter.setConfigurationOptions(myOptionsComponent.getConfigurationOptionsData());
  }

  /**
   * Only the inputs and the reload button. The info labels are left as they are.
   */
  protected void setEnabled(boolean enabled) {
    myPathTextField.setEnabled(enabled);
    myDebuggerExtensionTextField.setEnabled(enabled);
    myCustomIniTextField.setEnabled(enabled);
    myIsProjectLevel.setEnabled(enabled);
    myOptionsComponent.setEnabled(enabled);
    myReloadButton.setEnabled(enabled);
  }

  public @NotNull Disposable getDisposable() {
    return myComponentDisposable;
  }

  public void disposeUIResources() {
    // Also disposes the options component registered in the constructor.
    Disposer.dispose(myComponentDisposable);
  }
}
