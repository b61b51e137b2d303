/*
 * Connects an introduce context to an extract variable display. At construction it collects the
 * variable declarations in the context's physical element. initDisplay passes those declarations
 * to the name suggestion provider, together with the occurrence count and whether embedding is
 * allowed for this context. The display itself serves as the settings. validate checks the entered
 * name before the refactoring runs.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpIntroduceVariablePresenter
  extends PhpIntroduceBasePresenter<PhpIntroduceVariableDisplay, PhpIntroduceVariableSettings, PhpIntroduceRefactoringHandler<PhpIntroduceVariableSettings>>
  implements PhpIntroduceBasePresenter.DisplayHandler<PhpIntroduceVariableDisplay> {

  public PhpIntroduceVariablePresenter(PhpIntroduceVariableDisplay display,
                                       PhpIntroduceRefactoringHandler<PhpIntroduceVariableSettings> refactoringHandler,
                                       PhpIntroduceContext introduceContext) {
    super(display, refactoringHandler, introduceContext);

    PsiElement scope = myIntroduceContext.getPhysicalElement();

    // The declarations collected here become myDeclarations, which initDisplay uses as occupied
    // names for suggestions.
    handleDeclarations(VariableImpl.collectDeclarations(scope, true, null));
  }

  @Override
  protected void initDisplay() {
    myDisplay.setData(myIntroduceContext.getOccurrencesCount(),
                      new PhpIntroduceVariableNameSuggestionProvider(myIntroduceContext, myDeclarations).getSuggestedNames(),
                      this, PhpRefactoringUtil.isEmbedVariableAllowed(myIntroduceContext));
  }

  @Override
  public PhpIntroduceVariableSettings getSettings() {
    // The display implements the settings interface, so the user's choices are read straight from
    // it.
    return myDisplay;
  }

  @Override
  public @NotNull Pair<Boolean, @Nls String> validate(PhpIntroduceVariableDisplay display) {
    String enteredName = display.getName();

    // A name that is not a PHP identifier is rejected with FALSE and a message.
    if ( !PhpLangUtil.isPhpIdentifier(enteredName)) {
      return new Pair<>(Boolean.FALSE, PhpBundle.message("refactoring.extract.base.validator.not.valid.identifier", enteredName));
    }

    // A name already taken in scope gets TRUE together with a conflict message, unlike the
    // invalid-identifier case.
    if (myOccupiedNames.contains(enteredName)) {
      return new Pair<>(Boolean.TRUE, PhpBundle.message("refactoring.extract.variable.conflict.already.exists", enteredName));
    }

    return EVERYTHING_IS_OK;
  }
}
