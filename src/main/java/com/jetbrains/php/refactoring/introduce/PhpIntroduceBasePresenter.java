/*
 * Base presenter between an introduce display and a refactoring handler: show calls initDisplay
 * and then the display's show, and isOkExit reports whether the user confirmed. handleDeclarations
 * stores the declarations and gathers their names, plus any extra names, into myOccupiedNames for
 * subclasses to check against. handleOKAction returns ALLOW unless a subclass overrides it.
 */
package com.jetbrains.php.refactoring.introduce;

import com.intellij.openapi.util.Pair;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

abstract public class PhpIntroduceBasePresenter<D extends PhpIntroduceBaseDisplay, S extends PhpIntroduceBaseSettings, R extends PhpIntroduceRefactoringHandler<S> > {

  protected PhpIntroduceContext myIntroduceContext;

  /**
   * In the dialog, ALLOW closes with OK, BREAK closes as cancelled, and RETURN keeps the dialog
   * open.
   */
  public interface DisplayHandler<T extends PhpIntroduceBaseDisplay> {

    @NotNull Pair<Boolean, @Nls String> validate(T settings);

    HandleReaction handleOKAction(T display);

    enum HandleReaction {ALLOW, RETURN, BREAK}
  }


  /**
   * Valid, with no error text.
   */
  protected static final Pair<Boolean, String> EVERYTHING_IS_OK = new Pair(true, null);

  protected D myDisplay;
  protected R myRefactoringHandler;
  protected Set<? extends PhpNamedElement> myDeclarations;
  protected Set<String> myOccupiedNames;

  public PhpIntroduceBasePresenter(
    D display,
    R refactoringHandler,
    PhpIntroduceContext introduceContext
  ) {

    myDisplay = display;
    myRefactoringHandler = refactoringHandler;
    myIntroduceContext = introduceContext;
  }


  protected void handleDeclarations(@NotNull Set<? extends PhpNamedElement> declarations) {

    myDeclarations = declarations;

    // Each call rebuilds the set, so names from an earlier call are not kept.
    myOccupiedNames = new HashSet<>();

    for (PhpNamedElement declaration : declarations) {
      myOccupiedNames.add(declaration.getName());
    }
  }

  protected void handleDeclarations(Set<? extends PhpNamedElement> declarations, Set<CharSequence> internalOccupiedNames) {
    myDeclarations = declarations;

    myOccupiedNames = new HashSet<>();

    for (PhpNamedElement declaration : declarations) {
      myOccupiedNames.add(declaration.getName());
    }

    for (CharSequence occupiedName : internalOccupiedNames) {
      // Converted to String so the names match the String names taken from declarations.
      myOccupiedNames.add(occupiedName.toString());
    }
  }

  public void show() {
    initDisplay();
    myDisplay.show();
  }

  public boolean isOkExit() {
    return myDisplay.isOK();
  }


  protected abstract void initDisplay();

  public abstract S getSettings();


  public DisplayHandler.HandleReaction handleOKAction(D display) {
    return DisplayHandler.HandleReaction.ALLOW;
  }
}
