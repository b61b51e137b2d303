/*
 * Find-usages dialog for PHP methods that adds one checkbox controlling whether overriding methods
 * in child classes are included. addUsagesOptions creates the checkbox and takes its initial state
 * from the global FindSettings. doOKAction writes the state back to FindSettings when the dialog
 * is accepted, and calcFindUsagesOptions copies it into PhpFindUsagesOptions. Both of those
 * methods read myCbIncludeChildMethods, so they depend on addUsagesOptions having run first.
 */
package com.jetbrains.php.lang.findUsages;

import com.intellij.find.FindSettings;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.StateRestoringCheckBox;
import com.jetbrains.php.PhpBundle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class PhpFindMethodUsagesDialog extends PhpFindUsagesDialogBase {
  /**
   * Created in addUsagesOptions and null until then.
   */
  private StateRestoringCheckBox myCbIncludeChildMethods;

  public PhpFindMethodUsagesDialog(@NotNull PsiElement element, @NotNull Project project, @NotNull FindUsagesOptions findUsagesOptions,
                                   boolean toShowInNewTab, boolean mustOpenInNewTab, boolean isSingleFile, @NotNull FindUsagesHandler handler) {
    super(element, project, findUsagesOptions, toShowInNewTab, mustOpenInNewTab, isSingleFile, handler);
  }

  @Override
  public void calcFindUsagesOptions(FindUsagesOptions options) {
    super.calcFindUsagesOptions(options);

    // Other option types have no child-method flag, so they receive only the base options.
    if (options instanceof PhpFindUsagesOptions) {
      ((PhpFindUsagesOptions)options).isIncludeChildMethods = myCbIncludeChildMethods.isSelected();
    }
  }

  @Override
  protected void doOKAction() {
    if (shouldDoOkAction()) {
      FindSettings findSettings = FindSettings.getInstance();
      // Stored only when shouldDoOkAction returns true, so a rejected OK leaves the saved choice
      // unchanged.
      findSettings.setSearchOverloadedMethods(myCbIncludeChildMethods.isSelected());

      super.doOKAction();
    }
  }

  @Override
  protected void addUsagesOptions(JPanel optionsPanel) {
    super.addUsagesOptions(optionsPanel);

    myCbIncludeChildMethods = addCheckboxToPanel(PhpBundle.message("find.options.include.child.methods.checkbox"),
                                                 FindSettings.getInstance().isSearchOverloadedMethods(),
                                                 optionsPanel,
                                                 false);
  }

  @Override
  protected JPanel createFindWhatPanel() {
    // An empty panel with a top-to-bottom BoxLayout, so no find-what controls are placed in it.
    JPanel findWhatPanel = new JPanel();
    findWhatPanel.setLayout(new BoxLayout(findWhatPanel, BoxLayout.Y_AXIS));
    return findWhatPanel;
  }
}
