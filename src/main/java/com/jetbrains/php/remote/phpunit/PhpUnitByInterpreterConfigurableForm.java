/*
 * Builds the settings form for running PHPUnit through an interpreter, on top of the remote
 * PHPUnit form. The constructor looks up the interpreter data once from the settings' interpreter
 * id. The browse buttons on path fields then open a remote file browser for that interpreter and
 * notify listeners only when a path actually changes. The context section reuses the remote
 * interpreter form with the interpreter fixed to the one in the settings, so it cannot be switched
 * here.
 */
package com.jetbrains.php.remote.phpunit;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.config.interpreters.PhpSdkDependentConfiguration;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.remote.interpreter.ui.PhpRemoteInterpreterConfigurationForm;
import com.jetbrains.php.run.deploymentAware.phpunit.PhpUnitContextConfigurationForm;
import com.jetbrains.php.run.deploymentAware.phpunit.PhpUnitRemoteConfigurableForm;
import com.jetbrains.php.run.remote.PhpInvalidSdkTypeException;
import com.jetbrains.php.run.remote.PhpRemoteInterpreterManager;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBaseConfigurableForm;
import com.jetbrains.php.testFramework.ui.PhpTestFrameworkBySdkConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpUnitByInterpreterConfigurableForm
  extends PhpUnitRemoteConfigurableForm<PhpUnitByInterpreterSettings, PhpUnitByInterpreterConfigurableForm.PhpRemoteInterpreterContextForm<PhpUnitByInterpreterSettings>> {
  private static final Logger LOG = Logger.getInstance(PhpUnitByInterpreterConfigurableForm.class);
  /**
   * The data is looked up once at construction and is not refreshed if the settings change later.
   */
  @Nullable
  private final PhpSdkAdditionalData myRemoteSdkAdditionalData;


  PhpUnitByInterpreterConfigurableForm(@NotNull Project project,
                                       @NotNull PhpUnitByInterpreterSettings settings) {
    super(project, settings);
    String interpreterId = settings.getInterpreterId(project);
    myRemoteSdkAdditionalData = PhpInterpretersManagerImpl.getInstance(project).findInterpreterDataById(interpreterId);
  }

  @Override
  protected void addBrowseFolderListener(@NotNull Project project, @NotNull TextFieldWithBrowseButton textField,
                                         @NotNull List<PhpTestFrameworkBaseConfigurableForm.PhpFilePathUpdateListener> listeners) {
    // Null or non-remote data gets no browse action: a warning names the interpreter and the
    // button is left untouched.
    if (!(myRemoteSdkAdditionalData instanceof PhpRemoteSdkAdditionalData)) {
      LOG.warn(PhpRemoteSdkBundle.message("phpunit.by.interpreter.failed.to.browse",
                                          mySettings.getInterpreterName(project)));
      return;
    }
    PhpRemoteInterpreterManager remoteInterpreterManager = PhpRemoteInterpreterManager.getInstance();
    // This requires the remote interpreter plugin to be enabled; with assertions on, a missing
    // manager fails here with the plugin-disabled message.
    assert remoteInterpreterManager != null : PhpRemoteInterpreterManager.getRemoteInterpreterPluginIsDisabledErrorMessage();
    String messageTitle = PhpRemoteSdkBundle.message("phpunit.by.interpreter.settings.remote.path.title");
    try {
      ActionListener browseAction = remoteInterpreterManager.createRemoteBrowserAction(project, myRemoteSdkAdditionalData,
                                                                                       messageTitle, textField.getTextField(),
                                                                                       false);
      // The button is enabled only once a browse action exists for it.
      textField.getButton().setEnabled(true);
      textField.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The path is compared before and after browsing, so cancelling or re-picking the same
          // path notifies no listener; StringUtil.equals treats two nulls as equal.
          String previousPath = textField.getText();
          browseAction.actionPerformed(e);
          String newPath = textField.getText();
          if (!StringUtil.equals(previousPath, newPath)) {
            // fire only when path was changed
            for (PhpTestFrameworkBaseConfigurableForm.PhpFilePathUpdateListener listener : listeners) {
              listener.onFileChosen(newPath);
            }
          }
        }
      });
    }
    catch (PhpInvalidSdkTypeException e) {
      // When the SDK type does not support a remote browser, the button is hidden instead of being
      // left without an action.
      textField.getButton().setVisible(false);
    }
  }


  @NotNull
  @Override
  protected PhpRemoteInterpreterContextForm<PhpUnitByInterpreterSettings> createContextForm(@NotNull Project project,
                                                                                            @NotNull PhpUnitByInterpreterSettings config,
                                                                                            @NotNull JPanel parent) {
    return new PhpRemoteInterpreterContextForm<>(myProject, config);
  }

  /**
   * Context form whose interpreter is fixed to the one stored in the configuration.
   */
  public static class PhpRemoteInterpreterContextForm<S extends PhpSdkDependentConfiguration> extends PhpRemoteInterpreterConfigurationForm
    implements PhpUnitContextConfigurationForm {
    public PhpRemoteInterpreterContextForm(@NotNull Project project, @NotNull S config) {
      super(project, new PhpTestFrameworkBySdkConfig(project, config));
      // Both the editable flag and the combo box are turned off. The combo is then reset to the
      // name found for the config's interpreter id, which is how the fixed interpreter is
      // selected.
      setInterpreterEditable(false);
      String interpreterId = config.getInterpreterId();
      String interpreterName = PhpInterpretersManagerImpl.getInstance(project).findInterpreterName(interpreterId);
      myInterpreterComboBox.getComboBox().setEnabled(false);
      myInterpreterComboBox.reset(interpreterName);
    }
  }
}
