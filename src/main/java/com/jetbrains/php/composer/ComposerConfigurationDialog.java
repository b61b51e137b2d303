package com.jetbrains.php.composer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.jetbrains.php.PhpBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the Composer settings that are missing: the composer.json part, the part saying how Composer is run, or
 * both; OK stores them in the project's Composer data.
 */
public class ComposerConfigurationDialog extends DialogWrapper {
  private final @NotNull ComposerDataService myDataService;
  private final ComposerJsonForm myJsonForm;
  private final ComposerExecutionForm myExecutionForm;
  private final boolean myShowJson;
  private final boolean myShowExecution;

  public ComposerConfigurationDialog(@NotNull Project project, @NotNull ComposerDataService dataService, boolean showJson, boolean showExecution) {
    super(project);
    myDataService = dataService;
    myShowJson = showJson;
    myShowExecution = showExecution;
    // Both forms are always built, so the fields are never null; only the shown parts are reset,
    // validated and applied.
    myJsonForm = new ComposerJsonForm(project, showJson);
    // getDisposable ties the execution form's resources to the dialog's lifetime.
    myExecutionForm = new ComposerExecutionForm(project, null, showExecution, true, false, getDisposable());
    if (showJson) myJsonForm.reset(dataService);
    if (showExecution) myExecutionForm.reset(dataService);
    setTitle(PhpBundle.message("framework.composer"));
    // init comes last because it builds the center panel from the forms, which must already exist.
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    if (myShowJson) panel.add(myJsonForm.$$$getRootComponent$$$(), BorderLayout.NORTH);
    if (myShowExecution) panel.add(myExecutionForm.getMainPanel(), BorderLayout.CENTER);
    return panel;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    ValidationInfo error = myShowJson ? myJsonForm.validate() : null;
    // The execution part is validated only when it is shown and the json part has no error.
    return error != null || !myShowExecution ? error : myExecutionForm.validate();
  }

  @Override
  protected void doOKAction() {
    if (myShowJson) myJsonForm.apply(myDataService);
    if (myShowExecution) myExecutionForm.apply(myDataService);
    // super last: the data is stored before the dialog closes.
    super.doOKAction();
  }
}
