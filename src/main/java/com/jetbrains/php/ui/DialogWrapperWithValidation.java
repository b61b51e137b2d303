/*
 * A dialog base that checks its form through a subclass hook, then enables or disables OK and
 * shows the returned error text. Edits call scheduleValidation, which debounces checks through an
 * alarm. Pressing OK validates at once and closes only on a valid result. init sets the starting
 * OK state, and scheduleInitialValidation puts the first check on the event queue.
 */
package com.jetbrains.php.ui;

import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.util.Alarm;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogWrapperWithValidation extends DialogWrapper {
  private static final int VALIDATION_DELAY = 400;

  private final Alarm myAlarm = new Alarm();

  protected final Project myProject;

  protected DialogWrapperWithValidation(Project project) {
    super(project);
    myProject = project;
  }

  @Override
  protected void init() {
    super.init();
    // Runs after super.init() so the subclass decides whether OK starts enabled before any check
    // has run.
    setOKActionEnabled(isOKActionEnabledOnInit());
  }

  @NotNull
  protected abstract ValidationResult doValidateForm();

  protected abstract boolean isOKActionEnabledOnInit();

  private boolean doValidation() {
    ValidationResult result = doValidateForm();
    setOKActionEnabled(result.isValid());
    setErrorText(result.getErrorMessage());
    return result.isValid();
  }

  @Override
  protected final void doOKAction() {
    // Validates synchronously because a debounced check may still be pending; an invalid form
    // keeps the dialog open with its error shown.
    if (!doValidation()) return;
    super.doOKAction();
  }

  protected final void scheduleInitialValidation() {
    // Posted to the Swing event queue, so the first check is scheduled only after the current
    // event is handled.
    SwingUtilities.invokeLater(() -> scheduleValidation());
  }

  // Drops any pending request so validation runs once after the delay
  protected final void scheduleValidation() {
    myAlarm.cancelAllRequests();
    // With the default 400 ms, edits 100 ms apart keep resetting the timer, so validation runs 400
    // ms after the last one.
    myAlarm.addRequest(() -> doValidation(), getValidationDelay(), ModalityState.current());
  }

  protected int getValidationDelay() {
    return VALIDATION_DELAY;
  }

  public final @Nullable Project getProject() {
    return myProject;
  }

  public static class ValidationResult {
    /**
     * Shared valid result whose null message clears any error text when passed to setErrorText.
     */
    public static final ValidationResult VALID = new ValidationResult(true, null);

    private final boolean myIsValid;
    private final @NlsContexts.DialogMessage String myErrorMessage;

    public ValidationResult(boolean isValid, @Nullable @NlsContexts.DialogMessage String errorMessage) {
      myIsValid = isValid;
      myErrorMessage = errorMessage;
    }

    public boolean isValid() {
      return myIsValid;
    }

    public @Nullable @NlsContexts.DialogMessage String getErrorMessage() {
      return myErrorMessage;
    }
  }
}
