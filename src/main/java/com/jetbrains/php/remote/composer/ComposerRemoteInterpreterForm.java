/*
 * Swing form that edits a Composer execution run through a remote PHP interpreter. It combines an
 * embedded interpreter selector, limited to remote SDKs, with a field for the Composer executable
 * path. The constructor builds the designer layout and wires the path field's browse action to a
 * remote file browser for the selected interpreter. It then embeds the interpreter form and ties
 * that form's lifetime to the caller's disposable. reset loads an execution into the fields,
 * isModified compares them against one, validate checks them, and getExecution builds a fresh
 * execution from the stored interpreter name and the path text.
 */
package com.jetbrains.php.remote.composer;

import com.intellij.DynamicBundle;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.execution.ComposerExecution;
import com.jetbrains.php.composer.execution.ComposerExecutionProvider;
import com.jetbrains.php.config.PhpInterpreterBasedConfig;
import com.jetbrains.php.config.PhpInterpreterConfigurationForm;
import com.jetbrains.php.config.interpreters.PhpInterpreter;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterConfigurationForm;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.plugins.remotesdk.SshCredentialsUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComposerRemoteInterpreterForm implements ComposerExecutionProvider.Form, PhpInterpreterBasedConfig {
  private static final com.intellij.openapi.diagnostic.Logger LOG = Logger.getInstance(ComposerRemoteInterpreterForm.class);

  /**
   * Default path put in the field when reset receives an execution that is not a
   * remote-interpreter one.
   */
  @NlsSafe private static final String COMPOSER = "composer";

  @NotNull
  private final Project myProject;
  /**
   * Assigned only after the browse listener is registered; the listener reads it when clicked, not
   * when it is created.
   */
  private final PhpInterpreterConfigurationForm myInterpreterConfigurationForm;

  private JPanel myMainPanel;
  private JBLabel myComposerPathLabel;
  private TextFieldWithBrowseButton myComposerPathTextField;
  private JPanel myInterpreterPanel;

  /**
   * Interpreter name exposed through PhpInterpreterBasedConfig; reset and setInterpreterName write
   * it and getExecution reads it.
   */
  private String myInterpreterName;

  public ComposerRemoteInterpreterForm(@NotNull Project project, @NotNull Disposable disposable) {
    myProject = project;
    // Must run first because it creates myComposerPathTextField, myInterpreterPanel and
    // myComposerPathLabel, which the following lines dereference.
    $$$setupUI$$$();
    myComposerPathTextField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        final String interpreterName = myInterpreterConfigurationForm.getInterpreterName();
        // With no interpreter chosen there is nothing to browse, so the button does nothing.
        if (StringUtil.isEmptyOrSpaces(interpreterName)) {
          return;
        }
        final PhpInterpretersManagerImpl manager = PhpInterpretersManagerImpl.getInstance(project);
        final PhpInterpreter interpreter = manager.findInterpreter(interpreterName);
        // Unknown or local interpreters open no browser.
        if (interpreter != null && interpreter.isRemote()) {
          final PhpSdkAdditionalData additionalData = interpreter.getPhpSdkAdditionalData();
          if (!(additionalData instanceof PhpRemoteSdkAdditionalData)) {
            return;
          }
          final PhpRemoteSdkAdditionalData data = (PhpRemoteSdkAdditionalData)additionalData;
          // Only remote data that produces SSH credentials gets a browser; other remote kinds are
          // ignored without feedback.
          if (SshCredentialsUtil.producesSshSdkCredentials(data)) {
            final String title = PhpBundle.message("php.test.framework.by.sdk.settings.remote.path.title");
            try {
              final PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
              if (remoteInterpreterManager != null) {
                // The browser is bound to the path field's inner text field, so a chosen remote
                // path is written straight into it.
                final ActionListener action = remoteInterpreterManager.createRemoteBrowserAction(project, data, title,
                                                                                                 myComposerPathTextField.getTextField(),
                                                                                                 false);
                // The created action is run at once with the original click event instead of being
                // kept as a listener.
                action.actionPerformed(e);
              }
            }
            catch (PhpInvalidSdkTypeException ex) {
              // The failure is only logged; the user sees no browser and no message.
              LOG.warn(ex);
            }
          }
        }
      }
    });
    // Receives this form as its PhpInterpreterBasedConfig, so the selected interpreter name is
    // shared through getInterpreterName and setInterpreterName.
    myInterpreterConfigurationForm = new ComposerPhpRemoteInterpreterConfigurationForm(project, this);
    myInterpreterPanel.setLayout(new BorderLayout());
    myInterpreterPanel.add(myInterpreterConfigurationForm.getMainComponent(), BorderLayout.CENTER);
    // Anchoring to the path label aligns the embedded form's label column with this form's.
    myInterpreterConfigurationForm.setAnchor(myComposerPathLabel);
    // The embedded form is disposed together with the supplied disposable.
    Disposer.register(disposable, myInterpreterConfigurationForm);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myMainPanel;
  }

  @Override
  public boolean isModified(@NotNull ComposerExecution execution) {
    // Any other execution kind counts as modified, so switching to a remote interpreter is always
    // saved.
    if (!(execution instanceof ComposerRemoteInterpreterExecution)) {
      return true;
    }
    if (myInterpreterConfigurationForm.isModified()) {
      return true;
    }
    // nullize makes null and "" compare equal; a stored null path with an empty field is not a
    // change.
    return !StringUtil.equals(
      StringUtil.nullize(((ComposerRemoteInterpreterExecution)execution).getComposerPath()), StringUtil.nullize(myComposerPathTextField.getText())
    );
  }

  @Override
  public boolean reset(@NotNull ComposerExecution execution) {
    if (execution instanceof ComposerRemoteInterpreterExecution) {
      // The name is stored before the embedded form's reset, which was given this form as its
      // config.
      myInterpreterName = ((ComposerRemoteInterpreterExecution)execution).getInterpreterName();
      myInterpreterConfigurationForm.reset();
      myComposerPathTextField.setText(((ComposerRemoteInterpreterExecution)execution).getComposerPath());
      return true;
    }
    else {
      myInterpreterName = null;
      myInterpreterConfigurationForm.reset();
      myComposerPathTextField.setText(COMPOSER);
      // false tells the caller that this execution did not belong to this form.
      return false;
    }
  }

  @Override
  public void apply() {
    // Only the embedded form needs applying; the path text is read directly by getExecution.
    myInterpreterConfigurationForm.apply();
  }

  @NotNull
  @Override
  public ComposerExecution getExecution() {
    // Uses the stored name, not the combo's current selection, and the raw untrimmed path text.
    return new ComposerRemoteInterpreterExecution(myInterpreterName, myComposerPathTextField.getText());
  }

  @Nullable
  @Override
  public ValidationInfo validate() {
    // Checks run in order (interpreter, path, then the execution's own check), and the first
    // failure is returned; for example, a selected interpreter with an empty field yields the
    // no-composer message on the text field.
    final String interpreterName = myInterpreterConfigurationForm.getInterpreterName();
    // Only null is rejected here; a blank name goes on to getValidationMessage.
    if (interpreterName == null) {
      return new ValidationInfo(PhpRemoteSdkBundle.message("dialog.message.no.interpreter.selected"), myInterpreterPanel);
    }
    if (StringUtil.isEmptyOrSpaces(myComposerPathTextField.getText())) {
      return new ValidationInfo(PhpRemoteSdkBundle.message("dialog.message.no.composer.executable.provided"), myComposerPathTextField);
    }
    // The message is attached to the interpreter panel, since it concerns the chosen interpreter
    // rather than the path.
    String message = ComposerRemoteInterpreterExecution.getValidationMessage(myProject, interpreterName);
    if (message != null) {
      return new ValidationInfo(message, myInterpreterPanel);
    }
    return null;
  }

  @Nullable
  public String getInterpreterName() {
    return myInterpreterName;
  }

  public void setInterpreterName(@Nullable String interpreterName) {
    myInterpreterName = interpreterName;
  }

  /**
   * Narrows the inherited interpreter form so that its combo box lists only SDKs passing the
   * remote filter.
   */
  private static final class ComposerPhpRemoteInterpreterConfigurationForm extends PhpRemoteInterpreterConfigurationForm {
    private ComposerPhpRemoteInterpreterConfigurationForm(@NotNull Project project, @NotNull PhpInterpreterBasedConfig config) {
      super(project, config);
    }

    @NotNull
    @Override
    protected PhpInterpreterComboBox createInterpreterComboBox() {
      return new PhpInterpreterComboBox(
        myProject, PhpRemoteSdkAdditionalData.getRemoteSdkFilter(), false);
    }
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    myMainPanel = new JPanel();
    // Three rows by two columns: row 0 holds the interpreter panel across both columns, row 1
    // holds the label and path field, and row 2 holds a spacer that absorbs spare height.
    myMainPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final Spacer spacer1 = new Spacer();
    myMainPanel.add(spacer1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    myComposerPathTextField = new TextFieldWithBrowseButton();
    myMainPanel.add(myComposerPathTextField, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myComposerPathLabel = new JBLabel();
    // The bundle text may hold an '&' marking the mnemonic, which $$$loadLabelText$$$ strips and
    // applies.
    this.$$$loadLabelText$$$(myComposerPathLabel, DynamicBundle.getBundle("messages/PhpRemoteSdkBundle", ComposerRemoteInterpreterForm.class).getString("label.composer.executable"));
    myMainPanel.add(myComposerPathLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    myInterpreterPanel = new JPanel();
    myInterpreterPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(myInterpreterPanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    // Links the label to the field, so the label's mnemonic focuses the path field.
    myComposerPathLabel.setLabelFor(myComposerPathTextField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * @noinspection ALL
   */
  private void $$$loadLabelText$$$(JLabel component, String text) {
    // Copies the text without mnemonic markers; for example, "Co&mposer" gives "Composer" with
    // mnemonic 'm' at index 2.
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        // A trailing '&' is dropped with nothing after it.
        if (i == text.length()) break;
        // "&&" keeps one literal '&', and only the first single '&' sets the mnemonic; later ones
        // are just removed.
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    component.setText(result.toString());
    // Labels with no marker keep their default mnemonic settings.
    if (haveMnemonic) {
      component.setDisplayedMnemonic(mnemonic);
      component.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
