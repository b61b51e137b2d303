/*
 * Builds the settings form for a test framework set up through an interpreter, with a read-only
 * interpreter panel stacked above the base form's own component. The constructor resolves the
 * configuration's interpreter id to its SDK data once. It also wraps the configuration in an
 * adapter that the shared interpreter form reads from. Path fields get a remote browse action when
 * that SDK data exists and the remote manager reports SSH credentials for it. When the data exists
 * but remote browsing cannot be set up, their browse button is hidden. The interpreter form is
 * disposed with the UI resources.
 */
package com.jetbrains.php.testFramework.ui;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.JBUI;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpInterpreterConfigurationForm;
import com.jetbrains.php.config.PhpInterpreterFormProvider;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.PhpTestFrameworkBySdkConfiguration;
import com.jetbrains.php.testFramework.PhpTestFrameworkType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpTestFrameworkBySdkConfigurableForm extends PhpTestFrameworkBaseConfigurableForm<PhpTestFrameworkBySdkConfiguration> {
  private static final Logger LOG = Logger.getInstance(PhpTestFrameworkBySdkConfigurableForm.class);

  protected PhpInterpreterConfigurationForm myContextConfigurationForm;
  /**
   * When null, addBrowseFolderListener leaves the text field and its button untouched and adds no
   * listener.
   */
  @Nullable private final PhpSdkAdditionalData myRemoteSdkAdditionalData;

  public PhpTestFrameworkBySdkConfigurableForm(@NotNull Project project,
                                               @NotNull PhpTestFrameworkType frameworkType,
                                               @NotNull PhpTestFrameworkBySdkConfiguration configuration) {
    super(project, frameworkType, configuration);

    // Resolved once at construction and reused for every path field that asks for a browse
    // listener.
    myRemoteSdkAdditionalData = PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(configuration.getInterpreterId());

    final PhpTestFrameworkBySdkConfig config = new PhpTestFrameworkBySdkConfig(project, configuration);
    // The adapter's setter discards edits, which fits the non-editable interpreter form set up in
    // createComponent.
    myContextConfigurationForm = PhpInterpreterFormProvider.createForm(project, config);
  }

  @Override
  public @NotNull JComponent createComponent() {
    final JPanel mainPanel = new JPanel(new BorderLayout());

    // Locked before reset, so the form is filled from the adapter while its interpreter cannot be
    // changed.
    myContextConfigurationForm.setInterpreterEditable(false);
    myContextConfigurationForm.reset();

    final JPanel contextPanel = new JPanel(new BorderLayout());
    contextPanel.setBorder(JBUI.Borders.empty(10, 10, 0, 10));
    contextPanel.add(myContextConfigurationForm.getMainComponent(), BorderLayout.CENTER);
    mainPanel.add(contextPanel, BorderLayout.NORTH);

    // The base component may be null, in which case only the interpreter panel is returned.
    final JComponent mainComponent = super.createComponent();
    if (mainComponent != null) {
      mainPanel.add(mainComponent, BorderLayout.CENTER);
    }
    return mainPanel;
  }

  @Override
  protected void addBrowseFolderListener(@NotNull Project project,
                                         @NotNull TextFieldWithBrowseButton textField,
                                         @NotNull List<PhpFilePathUpdateListener> listeners,
                                         boolean folderAllowed) {
    // Without interpreter data nothing is done here, and the superclass's version is not called
    // either.
    if (myRemoteSdkAdditionalData != null) {
      PhpRemoteInterpreterManager manager = PhpRemoteInterpreterManager.getInstance();
      // A null manager, or data without SSH credentials, falls through to hiding the button below.
      if (manager != null && manager.producesSshSdkCredentials(myRemoteSdkAdditionalData)) {
        String title = PhpBundle.message("php.test.framework.by.sdk.settings.remote.path.title");
        try {
          // Creating the action may throw PhpInvalidSdkTypeException; the catch logs a warning and
          // the button is then hidden.
          ActionListener action = manager.createRemoteBrowserAction(project, myRemoteSdkAdditionalData, title, textField.getTextField(), false);
          textField.getButton().setEnabled(true);
          textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              // Text is read before and after the remote browser runs. Listeners fire only if it
              // changed, so choosing '/srv/app' when the field already holds '/srv/app' notifies
              // nobody.
              String text = textField.getText();
              action.actionPerformed(e);
              String path = textField.getText();
              if (!StringUtil.equals(text, path)) {
                onExecutablePathChosen(path, listeners);
              }
            }
          });
          // Returning here keeps a working remote setup from reaching the hide step.
          return;
        } catch (PhpInvalidSdkTypeException e) {
          LOG.warn(e);
        }
      }
      // Remote paths cannot be browsed locally, so hide the browse button
      textField.getButton().setVisible(false);
    }
  }

  @Override
  public void disposeUIResources() {
    // The field is protected and not final, so it is checked for null before disposal.
    if (myContextConfigurationForm != null) {
      Disposer.dispose(myContextConfigurationForm);
    }
  }
}
