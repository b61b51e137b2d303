package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBasePresenter;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceRefactoringHandler;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Presenter of introduce constant: suggests names, takes the class constants already declared as
 * occupied, and checks the entered name.
 */
public class PhpIntroduceConstantPresenter
  extends PhpIntroduceBasePresenter<PhpIntroduceConstantDisplay, PhpIntroduceConstantSettings, PhpIntroduceRefactoringHandler<PhpIntroduceConstantSettings>>
  implements PhpIntroduceBasePresenter.DisplayHandler<PhpIntroduceConstantDisplay> {
  private String[] mySuggestedNames;
  private PhpModifier.Access myAccess = PhpModifier.Access.PUBLIC;
  private boolean myMoveToClassByDefault;

  public PhpIntroduceConstantPresenter(PhpIntroduceConstantDisplay display,
                                       PhpIntroduceRefactoringHandler<PhpIntroduceConstantSettings> refactoringHandler,
                                       PhpIntroduceContext introduceContext,
                                       String @NotNull [] suggestedNames) {
    super(display, refactoringHandler, introduceContext);
    mySuggestedNames = suggestedNames;
    // Only constants declared in the scope class itself are taken. A target class chosen later in
    // the settings is not checked.
    myOccupiedNames = new java.util.HashSet<>();
    for (Field constant : collectConstDeclarations(introduceContext)) {
      myOccupiedNames.add(constant.getName());
    }
  }

  /**
   * The constants already declared in the class the refactoring works in (empty outside a class);
   * their names are taken.
   */
  public static @NotNull java.util.List<Field> collectConstDeclarations(@NotNull PhpIntroduceContext introduceContext) {
    java.util.List<Field> constants = new java.util.ArrayList<>();
    PsiElement scope = introduceContext.getScope();
    // Outside a class the list is empty, so no name counts as occupied.
    if (scope instanceof PhpClass) {
      // Own fields only, so inherited constants are not included; isConstant filters out
      // properties.
      for (Field field : ((PhpClass)scope).getOwnFields()) {
        if (field.isConstant()) constants.add(field);
      }
    }
    return constants;
  }

  /**
   * This value and the two setters below are read in initDisplay, so they only show if they are
   * set before it runs.
   */
  public void setSuggestedNames(String... names) {
    mySuggestedNames = names;
  }

  public void setAccess(PhpModifier.Access access) {
    myAccess = access;
  }

  public void setMoveToClassByDefault(boolean moveToClassByDefault) {
    myMoveToClassByDefault = moveToClassByDefault;
  }

  @Override
  protected void initDisplay() {
    PsiElement scope = myIntroduceContext.getScope();
    myDisplay.setData(myIntroduceContext.getOccurrencesCount(), mySuggestedNames, this, scope, scope instanceof PhpFile, myAccess,
                      myMoveToClassByDefault);
  }

  @Override
  public PhpIntroduceConstantSettings getSettings() {
    // The display itself holds the settings.
    return myDisplay;
  }

  @Override
  public @NotNull Pair<Boolean, @Nls String> validate(PhpIntroduceConstantDisplay display) {
    String name = display.getName();
    // A null name is reported as the text "null".
    if (name == null || !PhpNameUtil.isValidConstantName(name)) {
      return new Pair<>(Boolean.FALSE, PhpBundle.message("refactoring.extract.base.validator.not.valid.identifier", String.valueOf(name)));
    }
    // Exact, case-sensitive comparison against the scope class's own constant names.
    if (myOccupiedNames.contains(name)) {
      return new Pair<>(Boolean.FALSE, PhpBundle.message("conflict.class.constant.with.same.name.already.exists"));
    }
    return EVERYTHING_IS_OK;
  }

  @Override
  public HandleReaction handleOKAction(PhpIntroduceConstantDisplay display) {
    // OK is never blocked here; the checks happen in validate.
    return HandleReaction.ALLOW;
  }
}
