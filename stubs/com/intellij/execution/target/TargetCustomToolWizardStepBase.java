// Stand-in for the IDE platform's TargetCustomToolWizardStepBase: the last wizard step for a custom tool, which sets the project folder on the target.
package com.intellij.execution.target;

import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.List;

public abstract class TargetCustomToolWizardStepBase<M extends TargetWizardModel> extends TargetEnvironmentWizardStep {
  protected final M model;
  private final JTextField myProjectRoot = new JTextField();

  protected TargetCustomToolWizardStepBase(@Nullable String title, @NotNull M model) {
    super(title);
    this.model = model;
  }

  /** The configuration this step edits: the wizard's subject unless a step says otherwise. */
  protected @NotNull TargetEnvironmentConfiguration getEditingTargetConfiguration() { return model.getSubject(); }

  protected abstract @NotNull String getInitStepDescription();

  @Override
  public @Nullable Object getNextStepId() { return null; }

  @Override
  public boolean isComplete() { return true; }

  @Override
  public void _init() {
    super._init();
    setStepDescription(getInitStepDescription());
    myProjectRoot.setText(getEditingTargetConfiguration().getProjectRootOnTarget());
  }

  @Override
  protected @NotNull JComponent createMainPanel() {
    JPanel panel = new JPanel(new BorderLayout(TargetEnvironmentWizardStep.ICON_GAP, 0));
    panel.add(new JLabel("Project directory on target:"), BorderLayout.WEST);
    panel.add(myProjectRoot, BorderLayout.CENTER);
    return panel;
  }

  @Override
  public @Nullable JComponent getPreferredFocusedComponent() { return myProjectRoot; }

  /** On Finish the project folder is written into the configuration. */
  @Override
  protected void doCommit(@Nullable CommitType commitType) {
    if (commitType == CommitType.Finish) getEditingTargetConfiguration().setProjectRootOnTarget(myProjectRoot.getText().trim());
  }

  @Override
  public @NotNull List<ValidationInfo> doValidateAll() { return List.of(); }
}
