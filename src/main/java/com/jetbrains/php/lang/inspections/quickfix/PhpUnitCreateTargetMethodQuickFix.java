/*
 * Adds a missing target method for a PHPUnit test method, reusing the parent's class-creation
 * logic when no existing target class can take it. applyFix walks from the problem element to the
 * test method and its class, then derives the target method name. It picks or creates a target
 * class and inserts an empty public method unless that class already declares one by that name.
 * The inherited on-the-fly flag decides whether the inserted method is opened.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.inspections.PhpUnitMissingTargetForTestInspection;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitCreateTargetMethodQuickFix extends PhpUnitCreateTargetClassQuickFix {

  public static final PhpUnitCreateTargetMethodQuickFix ON_THE_FLY = new PhpUnitCreateTargetMethodQuickFix(true);
  public static final PhpUnitCreateTargetMethodQuickFix BATCH_MODE = new PhpUnitCreateTargetMethodQuickFix(false);

  protected PhpUnitCreateTargetMethodQuickFix(boolean onTheFly) {
    super(onTheFly);
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return PhpBundle.message("php.unit.create.target.method.quick.fix.family.name");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Method testMethod = PsiTreeUtil.getParentOfType(descriptor.getStartElement(), Method.class, false);
    // The fix quietly does nothing when the element is not inside a method, or the method is not
    // inside a class.
    if (testMethod == null) return;

    PhpClass testClass = testMethod.getContainingClass();
    if (testClass == null) return;

    String targetMethodName = PhpUnitMissingTargetForTestInspection.getTargetMethodName(testMethod);
    PhpClass targetClass = getOrCreateTargetClass(project, descriptor, testClass, targetMethodName);
    // Nothing is inserted if no class was found or created, or if the chosen class already
    // declares the method.
    if (targetClass == null || targetClass.findOwnMethodByName(targetMethodName) != null) return;

    // The stub has an empty body: a target name foo yields "public function foo(){}".
    PsiElement addMethod = PhpCodeEditUtil.insertClassMember(targetClass,
                                                             PhpPsiElementFactory.createMethod(project, "public function " + targetMethodName + "(){}"));
    if (myOnTheFly && addMethod != null) {
      PhpCodeUtil.openRelatedFile(project, addMethod);
    }
  }

  private @Nullable PhpClass getOrCreateTargetClass(@NotNull Project project,
                                                    @NotNull ProblemDescriptor descriptor,
                                                    @NotNull PhpClass testClass,
                                                    @NotNull String targetMethodName) {
    // An existing target class without the method is preferred. When none is found, or every one
    // already declares the method, a new target class file is created and the first PhpClass in it
    // is used.
    return PhpUnitMissingTargetForTestInspection.findTargetClasses(testClass).stream()
      .filter(phpClass -> phpClass.findOwnMethodByName(targetMethodName) == null)
      .findAny()
      .orElseGet(() -> PsiTreeUtil.findChildOfType(createTargetClassFile(project, testClass, descriptor), PhpClass.class, false));
  }

  @Override
  protected @NotNull @Nls String getActionName() {
    return PhpBundle.message("create.missing.target.method.fix");
  }
}
