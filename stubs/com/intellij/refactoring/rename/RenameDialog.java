// Stand-in for the IDE platform's RenameDialog: asks the new name (and whether to search comments and text) and runs the rename.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.ui.NameSuggestionsField;
import com.intellij.refactoring.ui.RefactoringDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.*;

public class RenameDialog extends RefactoringDialog {
  private final PsiElement myPsiElement;
  private final NameSuggestionsField myNameField;
  private final JCheckBox myCbSearchInComments;
  private final JCheckBox myCbSearchTextOccurrences;

  public RenameDialog(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable PsiElement nameSuggestionContext, @Nullable Editor editor) {
    super(project, true);
    myPsiElement = psiElement;
    String name = psiElement instanceof PsiNamedElement ? ((PsiNamedElement)psiElement).getName() : null;
    // Offers only the current name; the platform also adds names from the NameSuggestionProvider
    // extensions.
    myNameField = new NameSuggestionsField(name == null ? new String[0] : new String[]{name}, project);
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(psiElement);
    myCbSearchInComments = new JCheckBox(RefactoringBundle.getSearchInCommentsAndStringsText(), processor.isToSearchInComments(psiElement));
    myCbSearchTextOccurrences = new JCheckBox(RefactoringBundle.getSearchForTextOccurrencesText(),
                                              processor.isToSearchForTextOccurrences(psiElement));
    setTitle(RefactoringBundle.message("rename.title"));
    init();
  }

  public @NotNull String getNewName() {
    return myNameField.getEnteredName();
  }

  public @NotNull PsiElement getPsiElement() {
    return myPsiElement;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(myNameField);
    panel.add(myCbSearchInComments);
    panel.add(myCbSearchTextOccurrences);
    return panel;
  }

  @Override
  protected @Nullable ValidationInfo doValidate() {
    String newName = getNewName();
    if (newName.isEmpty()) return new ValidationInfo(RefactoringBundle.message("rename.name.is.empty"), myNameField);
    for (RenameInputValidator validator : RenameInputValidator.EP_NAME.getExtensionList()) {
      com.intellij.util.ProcessingContext context = new com.intellij.util.ProcessingContext();
      if (validator.getPattern().accepts(myPsiElement, context) && !validator.isInputValid(newName, myPsiElement, context)) {
        return new ValidationInfo(RefactoringBundle.message("rename.name.is.not.valid", newName), myNameField);
      }
    }
    return null;
  }

  @Override
  protected void doAction() {
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(myPsiElement);
    processor.setToSearchInComments(myPsiElement, myCbSearchInComments.isSelected());
    processor.setToSearchForTextOccurrences(myPsiElement, myCbSearchTextOccurrences.isSelected());
    invokeRefactoring(new RenameProcessor(getProject(), myPsiElement, getNewName(), myCbSearchInComments.isSelected(),
                                          myCbSearchTextOccurrences.isSelected()));
  }
}
