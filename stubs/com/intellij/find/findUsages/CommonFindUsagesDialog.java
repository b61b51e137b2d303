// Stand-in for the IDE platform's CommonFindUsagesDialog: the find-usages dialog used for any element.
package com.intellij.find.findUsages;

import com.intellij.find.FindBundle;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;

public class CommonFindUsagesDialog extends AbstractFindUsagesDialog {
  protected final @NotNull PsiElement myPsiElement;
  private final @Nullable String myHelpId;

  public CommonFindUsagesDialog(@NotNull PsiElement element,
                                @NotNull Project project,
                                @NotNull FindUsagesOptions findUsagesOptions,
                                boolean toShowInNewTab,
                                boolean mustOpenInNewTab,
                                boolean isSingleFile,
                                @NotNull FindUsagesHandlerBase handler) {
    super(project, findUsagesOptions, toShowInNewTab, mustOpenInNewTab, isSingleFile,
          handler.isSearchForTextOccurrencesAvailable(element, isSingleFile), !isSingleFile);
    myPsiElement = element;
    myHelpId = null;
    init();
  }

  @Override
  protected @Nullable JPanel createFindWhatPanel() {
    return null;
  }

  @Override
  public @Nullable String getLabelText() {
    return FindBundle.message("find.usages.of.element.panel.title", UsageViewUtil.getLongName(myPsiElement));
  }

  protected @Nullable String getHelpId() {
    return myHelpId;
  }
}
