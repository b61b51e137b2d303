/*
 * Dialog that creates a new quality tool configuration for a chosen PHP interpreter. Its combo box
 * lists interpreters with a filter that accepts all of them. Validation refuses an interpreter
 * that already has a configuration in the settings list and points the error at the combo box. The
 * title, which includes the tool name, is set before init() builds the dialog.
 */
package com.jetbrains.php.remote.tools.quality;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.config.interpreters.PhpInterpreterComboBox;
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl;
import com.jetbrains.php.config.interpreters.PhpSdkAdditionalData;
import com.jetbrains.php.remote.PhpRemoteSdkBundle;
import com.jetbrains.php.run.deploymentAware.PhpRemoteToolCreateDialog;
import com.jetbrains.php.tools.quality.QualityToolConfiguration;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QualityToolByInterpreterDialog<P extends QualityToolConfiguration, S extends P> extends PhpRemoteToolCreateDialog<P, S, PhpInterpreterComboBox> {
  private final String myToolName;

  public QualityToolByInterpreterDialog(@Nullable Project project, @NotNull List<P> settings, @NotNull String toolName, @NotNull Class<S> type) {
    super(project, settings, type);
    myToolName = toolName;

    setTitle(PhpRemoteSdkBundle.message("quality.tool.configurable.by.interpreter.new.settings.dialog.title", myToolName));
    init();
  }

  protected void initComboBox() {
    // every interpreter is accepted
    myComboBox = new PhpInterpreterComboBox(myProject, (PhpSdkAdditionalData data) -> true);
    myComboBox.reset();
    // Registered with the dialog's disposable so the combo box is disposed along with the dialog.
    Disposer.register(getDisposable(), myComboBox);
  }

  @NlsContexts.Label
  protected String getLabelText() {
    return PhpRemoteSdkBundle.message("quality.tool.configurable.by.interpreter.dialog.label");
  }

  @Nullable
  public String getSelectedInterpreterName() {
    return myComboBox.getSelectedItemName();
  }

  @Nullable
  protected String getInterpreterId(@NotNull S configuration) {
    // May be null for a configuration without an interpreter; StringUtil.equals treats two nulls
    // as equal, so that case also counts as a clash in doValidate.
    return configuration.getInterpreterId();
  }

  @Override
  protected boolean canProcessSetting(@NotNull P settings, Class<S> type) {
    // Only settings of the concrete type S are taken into account; any other configuration type is
    // ignored.
    return type.isInstance(settings);
  }

  @Override
  @Nullable
  protected ValidationInfo doValidate() {
    final PhpInterpretersManagerImpl interpretersManager = PhpInterpretersManagerImpl.getInstance(myProject);
    // The combo box works with names while configurations store ids, so the selected name is
    // turned into an id first.
    final String selectedInterpreterId = interpretersManager.findInterpreterId(myComboBox.getSelectedItemName());
    for (S settings : mySettings) {
      // E.g. if an existing configuration stores id "a" and the selected name resolves to "a", the
      // dialog shows the "already exists" message.
      if (StringUtil.equals(selectedInterpreterId, getInterpreterId(settings))) {
        final String message = PhpRemoteSdkBundle.message("quality.tool.configurable.by.interpreter.settings.already.exist", myToolName);
        return new ValidationInfo(message, myComboBox);
      }
    }

    // No clash with an existing configuration, so the base dialog's checks decide.
    return super.doValidate();
  }
}
