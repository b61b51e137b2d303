package com.jetbrains.php.refactoring.introduce.introduceField;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;

/**
 * Presenter of introduce field; the dialog itself is the settings.
 */
public class PhpIntroduceFieldPresenter
  extends PhpIntroduceBasePresenter<PhpIntroduceFieldDialog, PhpIntroduceFieldSettings, PhpIntroduceRefactoringHandler<PhpIntroduceFieldSettings>> {

  public PhpIntroduceFieldPresenter(PhpIntroduceFieldDialog display,
                                    PhpIntroduceRefactoringHandler<PhpIntroduceFieldSettings> refactoringHandler,
                                    PhpIntroduceContext introduceContext) {
    super(display, refactoringHandler, introduceContext);
  }

  /**
   * Nothing is set up here: the handler builds the dialog already holding the suggested names.
   */
  @Override
  protected void initDisplay() {
  }

  @Override
  public PhpIntroduceFieldSettings getSettings() {
    // The dialog implements the settings, so the values are whatever the dialog currently shows.
    return myDisplay;
  }
}
