package com.jetbrains.php.refactoring.move.member.instance;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.move.MoveCallback;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.move.PhpMoveDelegateBase;
import com.jetbrains.php.refactoring.move.member.instance.makeStaticThenMove.PhpMoveInstanceMethodDialog;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Move for instance methods: when a parameter of the method or a field of its class holds an object
 * of another (non-interface) class, the method can go there (PhpMoveInstanceMethodToPredefinedTargetClassDialog);
 * otherwise it asks for a class and either makes the method static first (the body uses $this) or
 * moves it as it is.
 */
public class PhpMoveInstanceMethodHandler extends PhpMoveDelegateBase {
  @Override
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.move.instance.method");
  }

  @Override
  public boolean canMove(PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable PsiReference reference) {
    if (elements.length != 1 || !(elements[0] instanceof Method)) return false;
    Method method = (Method)elements[0];
    PhpClass containingClass = method.getContainingClass();
    // Static and abstract methods, and methods of interfaces and traits, are not handled here.
    return !method.isStatic() && !method.isAbstract() && containingClass != null && !containingClass.isInterface() &&
           !containingClass.isTrait();
  }

  @Override
  public void doMove(Project project, PsiElement[] elements, @Nullable PsiElement targetContainer, @Nullable MoveCallback callback) {
    // Checked again because doMove can be reached without canMove.
    if (!canMove(elements, targetContainer, null)) return;
    Method method = (Method)elements[0];
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, method)) return;
    List<PhpNamedElement> candidates = getParametersAndFieldsCandidate(method);
    if (!candidates.isEmpty()) {
      // The first candidate is preselected; without a screen an answer "$name" picks another one.
      PhpNamedElement selected = candidates.get(0);
      for (String answer : RefactoringDialog.getCommandLineAnswers()) {
        for (PhpNamedElement candidate : candidates) {
          // Answers that match no candidate are ignored; a later match overrides an earlier one.
          if (answer.equals("$" + candidate.getName())) selected = candidate;
        }
      }
      new PhpMoveInstanceMethodToPredefinedTargetClassDialog(method, candidates, true).preselectVariable(selected).show();
    }
    else {
      // $this is searched in the whole body, nested closures included.
      new PhpMoveInstanceMethodDialog(method, usesThis(method)).show();
    }
  }

  private static boolean usesThis(@NotNull Method method) {
    for (Variable variable : PsiTreeUtil.findChildrenOfType(method, Variable.class)) {
      if ("this".equals(variable.getName())) return true;
    }
    return false;
  }

  /**
   * The parameters of the method and the instance fields of its class whose type is a class of the
   * project other than the method's own class, which the method could move to.
   */
  public static @NotNull List<PhpNamedElement> getParametersAndFieldsCandidate(@NotNull Method method) {
    List<PhpNamedElement> result = new ArrayList<>();
    PhpClass containingClass = method.getContainingClass();
    for (Parameter parameter : method.getParameters()) {
      if (targetClassOf(parameter, containingClass) != null) result.add(parameter);
    }
    if (containingClass != null) {
      for (Field field : containingClass.getOwnFields()) {
        // Constants and static fields are not candidates.
        if (field.isConstant() || field.getModifier().isStatic()) continue;
        if (targetClassOf(field, containingClass) != null) result.add(field);
      }
    }
    return result;
  }

  private static @Nullable PhpClass targetClassOf(@NotNull PhpNamedElement element, @Nullable PhpClass containingClass) {
    // Null is dropped from the type, so a nullable "?Foo" still counts as Foo.
    PhpType type = element.getType().filterNull();
    PhpIndex index = PhpIndex.getInstance(element.getProject());
    for (String fqn : type.getTypes()) {
      if (PhpType.isPrimitiveType(fqn)) continue;
      for (PhpClass candidate : index.getClassesByFQN(fqn)) {
        // The first class under the FQN that is not the own class, not an interface or trait, and
        // is writable is returned.
        if (candidate != containingClass && !candidate.isInterface() && !candidate.isTrait() && candidate.isWritable()) return candidate;
      }
    }
    return null;
  }
}
