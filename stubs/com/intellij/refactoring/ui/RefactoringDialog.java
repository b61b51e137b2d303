// Stand-in for the IDE platform's RefactoringDialog: a refactoring's options dialog whose OK runs the refactoring. When answers come from
// the command line (see setCommandLineAnswers), no window opens: plain values fill the dialog's text fields in order, "label=true|false"
// sets the check box or radio button whose text starts with label; then OK is pressed.
package com.intellij.refactoring.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.refactoring.BaseRefactoringProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import javax.swing.text.JTextComponent;
import java.awt.*;
import java.util.ArrayList;
import java.util.List;

public abstract class RefactoringDialog extends DialogWrapper {
  private static volatile List<String> ourAnswers;

  protected final @NotNull Project myProject;
  private boolean myPreviewResults;

  protected RefactoringDialog(@NotNull Project project, boolean canBeParent) {
    super(project, canBeParent);
    myProject = project;
  }

  protected RefactoringDialog(@NotNull Project project, boolean canBeParent, boolean addOpenInEditorCheckbox) {
    // addOpenInEditorCheckbox is ignored here, while the platform dialog adds an open-in-editor
    // check box when it is true.
    this(project, canBeParent);
  }

  /** Sets the answers the next dialogs shown without a screen take; null: such dialogs close as cancelled. */
  public static void setCommandLineAnswers(@Nullable List<String> answers) {
    ourAnswers = answers;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  protected abstract void doAction();

  protected boolean hasPreviewButton() {
    return true;
  }

  protected boolean hasHelpAction() {
    return true;
  }

  protected @Nullable String getHelpId() {
    return null;
  }

  public boolean isPreviewUsages() {
    return myPreviewResults;
  }

  protected void setPreviewResults(boolean previewResults) {
    myPreviewResults = previewResults;
  }

  protected void canRun() throws ConfigurationException {
  }

  protected boolean areButtonsValid() {
    return true;
  }

  protected void validateButtons() {
    boolean enabled = areButtonsValid();
    try {
      canRun();
    }
    catch (ConfigurationException e) {
      enabled = false;
    }
    setOKActionEnabled(enabled);
  }

  /** Runs the processor: the dialog closes, then the refactoring goes. */
  protected void invokeRefactoring(@NotNull BaseRefactoringProcessor processor) {
    // The dialog closes before the processor runs, whatever the refactoring then does, while the
    // platform closes it only once the processor has prepared successfully.
    close(OK_EXIT_CODE);
    processor.setPreviewUsages(isPreviewUsages());
    processor.run();
  }

  @Override
  protected void doOKAction() {
    try {
      canRun();
    }
    catch (ConfigurationException e) {
      reportError(e.getMessage());
      return;
    }
    doRefactorAction();
  }

  /** What OK does once the options are valid: the dialog's action. */
  protected void doRefactorAction() {
    doAction();
  }

  protected void reportError(String message) {
    com.intellij.refactoring.util.CommonRefactoringUtil.showErrorMessage(getTitle(), message, null, myProject);
  }

  /** The command-line answers now in force (empty when there are none). */
  public static @NotNull List<String> getCommandLineAnswers() {
    List<String> answers = ourAnswers;
    return answers == null ? List.of() : answers;
  }

  /** Whether dialogs take their answers from the command line now. */
  public static boolean hasCommandLineAnswers() {
    return ourAnswers != null;
  }

  @Override
  public void show() {
    List<String> answers = ourAnswers;
    if (answers == null) {
      super.show();
      return;
    }
    fill(answers);
    ValidationInfo info = doValidate();
    if (info != null) {
      reportError(info.message);
      close(CANCEL_EXIT_CODE);
      return;
    }
    doOKAction();
  }

  private void fill(List<String> answers) {
    List<Component> components = new ArrayList<>();
    JComponent content = getContentPanel();
    if (content != null) collect(content, components);
    List<String> rest = new ArrayList<>();
    for (String answer : answers) {
      if (!applyCommandLineAnswer(answer)) rest.add(answer);
    }
    fill(components, rest);
  }

  /**
   * Fills the editable text fields among the components with the plain answers in order, and sets each button whose label starts
   * with the LABEL of a "LABEL=true|false" answer (what the host does for any dialog that takes command-line answers).
   */
  public static void fill(@NotNull List<Component> components, @NotNull List<String> answers) {
    int textIndex = 0;
    List<JTextComponent> texts = new ArrayList<>();
    for (Component component : components) {
      if (component instanceof JTextComponent && ((JTextComponent)component).isEditable()) texts.add((JTextComponent)component);
    }
    for (String answer : answers) {
      int eq = answer.indexOf('=');
      if (eq > 0 && (answer.endsWith("=true") || answer.endsWith("=false"))) {
        String label = answer.substring(0, eq).toLowerCase();
        boolean value = Boolean.parseBoolean(answer.substring(eq + 1));
        for (Component component : components) {
          if (component instanceof AbstractButton &&
              String.valueOf(((AbstractButton)component).getText()).replace("&", "").toLowerCase().startsWith(label)) {
            AbstractButton button = (AbstractButton)component;
            if (button.isSelected() != value) button.doClick();
            break;
          }
        }
      }
      else if (textIndex < texts.size()) {
        texts.get(textIndex++).setText(answer);
      }
    }
  }

  /** Lets a dialog take an answer of its own kind; true when taken. */
  protected boolean applyCommandLineAnswer(@NotNull String answer) {
    return false;
  }

  /** The component and all the components inside it. */
  public static void collect(Component component, List<Component> into) {
    into.add(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) collect(child, into);
    }
  }
}
