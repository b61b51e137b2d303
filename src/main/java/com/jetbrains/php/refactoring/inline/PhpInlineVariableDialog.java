/*
 * Dialog that asks whether to inline one reference of a PHP local variable or all of them. The
 * caller supplies the variable and its occurrence count, which feed the labels. On OK it saves the
 * user's choice as the shared "inline this only" default and closes. It performs no refactoring
 * itself.
 */
package com.jetbrains.php.refactoring.inline;

import com.intellij.lang.LangBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.inline.AbstractInlineLocalDialog;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.refactoring.PhpRefactoringSettings;

import org.jetbrains.annotations.NotNull;

public class PhpInlineVariableDialog extends AbstractInlineLocalDialog {
  private final Variable myVariable;
  private final int myOccurrencesCount;

  @SuppressWarnings("ConstantConditions")
  protected PhpInlineVariableDialog(Project project, @NotNull Variable element, int occurrencesCount) {
    super(project, element, element, occurrencesCount);
    myVariable = element;
    myOccurrencesCount = occurrencesCount;
    // Always treated as invoked on a reference, so the "this reference only" option is offered.
    myInvokedOnReference = true;
    setTitle(getRefactoringName());
    // Runs last because building the UI calls the overridden text getters, which read myVariable
    // and myOccurrencesCount.
    init();
  }

  @Override
  protected String getNameLabelText() {
    return LangBundle.message("label.local.variable", myVariable.getName());
  }

  @Override
  protected String getBorderTitle() {
    return RefactoringBundle.message("inline.method.border.title");
  }

  @Override
  protected String getInlineAllText() {
    // With occurrencesCount 3, the "remove the local" text is followed by a space and the
    // occurrences string for 3.
    return RefactoringBundle.message("all.references.and.remove.the.local") + " " +
           RefactoringBundle.message("occurrences.string", myOccurrencesCount);
  }

  @Override
  protected String getInlineThisText() {
    return RefactoringBundle.message("this.reference.only.and.keep.the.variable");
  }

  @Override
  protected boolean isInlineThis() {
    return PhpRefactoringSettings.getInstance().INLINE_LOCAL_THIS;
  }

  @Override
  protected String getHelpId() {
    return "refactoring.inlineVariable";
  }

  @Override
  protected boolean hasPreviewButton() {
    return false;
  }

  @Override
  protected void doAction() {
    PhpRefactoringSettings settings = PhpRefactoringSettings.getInstance();
    // The default is saved only when both options were selectable, so a forced choice does not
    // overwrite the stored preference.
    if (myRbInlineThisOnly.isEnabled() && myRbInlineAll.isEnabled()) {
      settings.INLINE_LOCAL_THIS = isInlineThisOnly();
    }
    close(OK_EXIT_CODE);
  }

  public static @NlsContexts.DialogTitle String getRefactoringName() {
    return RefactoringBundle.message("inline.variable.title");
  }
}
