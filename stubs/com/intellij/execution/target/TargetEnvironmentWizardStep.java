// Stand-in for the IDE platform's TargetEnvironmentWizardStep: a run-target wizard step with a description line above its main panel.
package com.intellij.execution.target;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.ui.ValidationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.List;

public abstract class TargetEnvironmentWizardStep extends AbstractWizardStepEx {
  public static final int ICON_GAP = Companion.ICON_GAP;
  public static final int VGAP = Companion.VGAP;
  public static final int LARGE_VGAP = Companion.LARGE_VGAP;

  /** The step's shared constants and helpers, as Kotlin callers name them. */
  public static final class Companion {
    public static final int ICON_GAP = 5;
    public static final int VGAP = 6;
    public static final int LARGE_VGAP = 12;

    private Companion() { }

    /** "Step 2 of 4: text" as the wizard shows it at the top of a step. */
    public static @NotNull String formatStepLabel(int step, int totalSteps, @NotNull String text) {
      return "Step " + step + " of " + totalSteps + ": " + text;
    }
  }

  public static @NotNull String formatStepLabel(int step, int totalSteps, @NotNull String text) {
    return Companion.formatStepLabel(step, totalSteps, text);
  }

  private final JLabel myDescription = new JLabel();
  private JComponent myComponent;

  protected TargetEnvironmentWizardStep(@Nullable String title) { super(title); }

  public @Nullable String getStepDescription() { return myDescription.getText(); }

  public void setStepDescription(@Nullable String text) { myDescription.setText(text); }

  protected abstract @NotNull JComponent createMainPanel();

  /** The description line over the step's main panel, made once. */
  @Override
  public final JComponent getComponent() {
    if (myComponent == null) {
      JPanel panel = new JPanel(new BorderLayout());
      myDescription.setBorder(BorderFactory.createEmptyBorder(LARGE_VGAP, LARGE_VGAP, VGAP, LARGE_VGAP));
      panel.add(myDescription, BorderLayout.NORTH);
      panel.add(createMainPanel(), BorderLayout.CENTER);
      myComponent = panel;
    }
    return myComponent;
  }

  @Override
  public final void commit(CommitType commitType) throws CommitStepException { doCommit(commitType); }

  protected void doCommit(@Nullable CommitType commitType) throws CommitStepException { }

  /** The problems of the step's input (none by default). */
  public @NotNull List<ValidationInfo> doValidateAll() { return List.of(); }
}
