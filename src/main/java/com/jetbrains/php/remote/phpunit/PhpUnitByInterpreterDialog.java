/*
 * Dialog for creating a new configuration for running PHPUnit through an interpreter. The user
 * picks from a combo box limited to remote interpreters. Only PhpUnitByInterpreterSettings from
 * the given list are kept, and these serve to reject an interpreter that already has a
 * configuration. init runs last in the constructor so the base dialog builds its UI after the
 * title is set.
 */
package com.jetbrains.php.remote.phpunit;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManager;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.remote.interpreter.PhpRemoteSdkAdditionalData;
import com.jetbrains.php.run.deploymentAware.phpunit.PhpUnitRemoteCreateDialog;
import com.jetbrains.php.testFramework.PhpTestFrameworkConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PhpUnitByInterpreterDialog extends PhpUnitRemoteCreateDialog<PhpUnitByInterpreterSettings, PhpInterpreterComboBox> {
  protected PhpUnitByInterpreterDialog(@Nullable Project project, @NotNull final List<PhpTestFrameworkConfiguration> settings) {
    super(project, settings);
    setTitle(PhpRemoteSdkBundle.message("phpunit.by.interpreter.new.settings.dialog.title"));
    init();
  }

  @Override
  protected void initComboBox() {
    // The combo box is registered under the dialog's disposable, so it is disposed when the dialog
    // is disposed.
    myComboBox = new PhpInterpreterComboBox(myProject, PhpRemoteSdkAdditionalData.getRemoteSdkFilter());
    myComboBox.reset();
    Disposer.register(getDisposable(), myComboBox);
  }

  @Override
  protected void filterSettings(@NotNull PhpTestFrameworkConfiguration settings) {
    if (settings instanceof PhpUnitByInterpreterSettings) {
      mySettings.add((PhpUnitByInterpreterSettings)settings);
    }
  }

  @Override
  protected @NlsContexts.Label String getLabelText() {
    return PhpRemoteSdkBundle.message("phpunit.by.interpreter.dialog.label");
  }

  @Nullable
  public String getSelectedInterpreterName() {
    return myComboBox.getSelectedItemName();
  }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    // Checks run in order: a selection that does not resolve to remote data fails first, then a
    // name already used by an existing configuration, and only then the base checks.
    PhpInterpretersManager phpInterpretersManager = PhpInterpretersManagerImpl.getInstance(myProject);
    final PhpSdkAdditionalData data = phpInterpretersManager.findInterpreterDataById(phpInterpretersManager
                                                .findInterpreterId(myComboBox.getSelectedItemName()));
    if (!(data instanceof PhpRemoteSdkAdditionalData)) {
      return new ValidationInfo(PhpRemoteSdkBundle.message("phpunit.by.interpreter.settings.select.server"), myComboBox);
    }
    for (PhpUnitByInterpreterSettings setting : mySettings) {
      // Names are compared exactly; for example, picking an interpreter already named by one of
      // the kept settings returns the already-exists error on the combo box.
      if (StringUtil.equals(myComboBox.getSelectedItemName(), setting.getInterpreterName(myProject))) {
        return new ValidationInfo(PhpRemoteSdkBundle.message("phpunit.by.interpreter.settings.already.exist"), myComboBox);
      }
    }
    return super.doValidate();
  }
}
