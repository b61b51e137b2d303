/*
 * Presents the introduce-parameter refactoring through the variable presenter's behaviour. The
 * constructor only forwards the display, handler and context to the superclass, and the handler
 * passes a parameter dialog as the display.
 */
package com.jetbrains.php.refactoring.introduce.introduceParameter;

import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableDisplay;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariablePresenter;
import com.jetbrains.php.refactoring.introduce.introduceVariable.PhpIntroduceVariableSettings;

public class PhpIntroduceParameterPresenter extends PhpIntroduceVariablePresenter {

  public PhpIntroduceParameterPresenter(
    final PhpIntroduceVariableDisplay phpIntroduceVariableDisplay,
    final PhpIntroduceRefactoringHandler<PhpIntroduceVariableSettings> refactoringHandler,
    final PhpIntroduceContext introduceContext) {
    super(phpIntroduceVariableDisplay, refactoringHandler, introduceContext);
  }
}
