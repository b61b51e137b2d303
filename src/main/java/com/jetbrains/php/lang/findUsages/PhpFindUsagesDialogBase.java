/*
 * Base find-usages dialog for PHP. After an accepted OK, it copies the text-occurrence setting
 * from the dialog's own options into the per-project shared options held by
 * PhpFindUsagesConfiguration.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.findUsages.CommonFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class PhpFindUsagesDialogBase extends CommonFindUsagesDialog {
  private final Project myProject;
  private final FindUsagesOptions myOptions;

  public PhpFindUsagesDialogBase(@NotNull PsiElement element, @NotNull Project project, @NotNull FindUsagesOptions findUsagesOptions,
                                 boolean toShowInNewTab, boolean mustOpenInNewTab, boolean isSingleFile, @NotNull FindUsagesHandler handler) {
    super(element, project, findUsagesOptions, toShowInNewTab, mustOpenInNewTab, isSingleFile, handler);

    myProject = project;
    myOptions = findUsagesOptions;
  }

  @Override
  protected void doOKAction() {
    if (shouldDoOkAction()) {
      super.doOKAction();
      // Runs after the base OK action and only inside the accepted branch, so the shared options
      // change only when the dialog was accepted.
      updateCommonOptions();
    }
  }

  public void updateCommonOptions() {
    // With null, a first-time creation gets no data context; once the options exist, the argument
    // has no effect.
    FindUsagesOptions commonOptions = PhpFindUsagesConfiguration.getInstance(myProject).getFindUsagesOptions(null);
    // Skipped when the dialog was editing the shared object itself, since the copy would change
    // nothing.
    if (myOptions != commonOptions) {
      commonOptions.isSearchForTextOccurrences = myOptions.isSearchForTextOccurrences;
    }
  }
}
