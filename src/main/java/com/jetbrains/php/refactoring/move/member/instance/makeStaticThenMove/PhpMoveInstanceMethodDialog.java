/*
 * Shows a dialog that asks for the class to move an instance method into, resolves the typed name
 * through PhpIndex, validates it and runs one of two move processors, chosen by the mode fixed in
 * the constructor. `init()` in the constructor builds the center panel, which creates the class
 * chooser that `doAction` and the focus lookup read later. `show`, `doCancelAction` and `doAction`
 * report started, cancelled and finished events to the usage collector under the mode's action id.
 */
package com.jetbrains.php.refactoring.move.member.instance.makeStaticThenMove;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.move.MoveToClassChooser;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberDialog;
import com.jetbrains.php.refactoring.move.member.instance.PhpMoveInstanceMethodProcessor;
import com.jetbrains.php.refactoring.move.statistics.PhpMoveRefactoringUsageCollector;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMoveInstanceMethodDialog extends RefactoringDialog {

  /**
   * Help id returned by `getHelpId` and also passed to the error dialog raised by
   * `validateInputData`.
   */
  @NonNls private static final String MOVE_INST_METHOD = "refactoring.moveInstMethod";
  @NotNull private final Method myMethod;
  /**
   * Set only in `createCenterPanel`, which runs during `init()` in the constructor, so it is
   * non-null by the time `doAction` or `getPreferredFocusedComponent` read it.
   */
  private MoveToClassChooser myChooser;

  private final MoveInstanceMethodActionType myMoveInstanceMethodActionType;

  /**
   * Selects which processor `doAction` runs and whether a warning label is shown; `myFusActionId`
   * is the id sent with every usage event.
   */
  public enum MoveInstanceMethodActionType {
    MAKE_STATIC_THEN_MOVE("make.static.then.move"),
    MOVE_UNUSED_INSTANCE_METHOD("move.unused.instance.method");
    public String myFusActionId;

    MoveInstanceMethodActionType(@NonNls String fusActionId) {
      myFusActionId = fusActionId;
    }
  }


  /**
   * `makeStatic` true selects `MAKE_STATIC_THEN_MOVE`, false selects
   * `MOVE_UNUSED_INSTANCE_METHOD`; the mode must be set before `init()`, because
   * `createCenterPanel` branches on it.
   */
  public PhpMoveInstanceMethodDialog(@NotNull Method method, boolean makeStatic) {
    super(method.getProject(), true);
    myMethod = method;
    if (makeStatic) {
      myMoveInstanceMethodActionType = MoveInstanceMethodActionType.MAKE_STATIC_THEN_MOVE;
    }
    else {
      myMoveInstanceMethodActionType = MoveInstanceMethodActionType.MOVE_UNUSED_INSTANCE_METHOD;
    }
    setTitle(PhpBundle.message("refactoring.move.instance.method"));
    init();
  }

  @Override
  protected void doAction() {
    final String targetClassName = myChooser.getClassText();
    // The typed text is looked up as a fully qualified name, so the result may hold no class, one
    // class, or several same-named classes.
    final Collection<PhpClass> classes = PhpIndex.getInstance(myProject).getClassesByFQN(targetClassName);
    if (!validateInputData(targetClassName, classes)) {
      return;
    }
    // `getOnlyItem` returns null unless the collection holds exactly one class, so the method
    // returns without running any processor if the name is missing or ambiguous after validation.
    final PhpClass targetClass = ContainerUtil.getOnlyItem(classes);
    if (targetClass == null) {
      return;
    }

    if (myMoveInstanceMethodActionType ==  MoveInstanceMethodActionType.MAKE_STATIC_THEN_MOVE) {
      invokeRefactoring(new PhpMakeStaticThenMoveMethodProcessor(myProject, myMethod, targetClass));
    }
    else if (myMoveInstanceMethodActionType == MoveInstanceMethodActionType.MOVE_UNUSED_INSTANCE_METHOD){
      // The moved method gets a parameter named after its current class (see `getParameterName`);
      // the null and "AS_IS" arguments are passed as given.
      invokeRefactoring(new PhpMoveInstanceMethodProcessor(myProject, myMethod, null, targetClass, "AS_IS", getParameterName()));
    }

    // Runs after either branch, and after `invokeRefactoring` returns, but not on the two early
    // returns above.
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringFinished(myProject, myMoveInstanceMethodActionType.myFusActionId);
  }

  /**
   * For a containing class named "UserService" this yields "$userService"; a method with no
   * containing class yields null.
   */
  private String getParameterName() {
    return myMethod.getContainingClass() != null ? ("$" + StringUtil.decapitalize(myMethod.getContainingClass().getName())) : null;
  }

  @Override
  public void doCancelAction() {
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringCancelled(myProject, myMoveInstanceMethodActionType.myFusActionId);
    super.doCancelAction();
  }

  @Override
  public void show() {
    PhpMoveRefactoringUsageCollector.triggerMoveRefactoringStarted(myProject, myMoveInstanceMethodActionType.myFusActionId);
    super.show();
  }

  /**
   * Returns false silently when the method has no containing class; otherwise an empty name is
   * reported as an invalid class name, and any other name is checked by
   * `PhpMoveMemberDialog.validateClassNames`, whose null result means the target is acceptable.
   */
  private boolean validateInputData(@NotNull String targetClassName, @NotNull Collection<PhpClass> classes) {
    final PhpClass fromClass = myMethod.getContainingClass();
    if (fromClass == null) {
      return false;
    }

    String message;
    if (targetClassName.isEmpty()) {
      message = PhpBundle.message("refactoring.move.members.is.not.a.valid.class.name", "");
    }
    else {
      message = PhpMoveMemberDialog.validateClassNames(fromClass, targetClassName, classes);
    }

    if (message == null) {
      return true;
    }
    // The error is shown under this dialog's title and help id before `doAction` stops.
    CommonRefactoringUtil.showErrorMessage(getTitle(), message, getHelpId(), myProject);
    return false;
  }

  @Override
  @Nullable
  protected String getHelpId() {
    return MOVE_INST_METHOD;
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return myChooser.getPreferredFocusedComponent();
  }

  @Override
  @Nullable
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 5));

    // Keeps interfaces out of the chooser; the cast assumes the chooser only offers `PhpClass`
    // elements.
    Condition<PsiElement> condition = element -> !((PhpClass)element).isInterface();
    myChooser = new MoveToClassChooser(myProject, getDisposable(), condition,
                                                                   PhpBundle.message("refactoring.make.static.then.move.method.select",
                                                                                     myMethod.getName()));
    panel.add(myChooser.createPanel(), BorderLayout.NORTH);

    // Moving an unused instance method needs only the chooser, while the make-static mode adds a
    // warning label below it.
    if (myMoveInstanceMethodActionType == MoveInstanceMethodActionType.MOVE_UNUSED_INSTANCE_METHOD) {
      return panel;
    }
    String warnMessage = PhpBundle.message("refactoring.make.static.then.move.method.message", myMethod.getName());
    JBLabel warnLabel = new JBLabel(warnMessage, UIUtil.getBalloonWarningIcon(),SwingConstants.LEADING);
    panel.add(warnLabel, BorderLayout.SOUTH);

    return panel;
  }
}
