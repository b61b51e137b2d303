/*
 * Suggests pulling a method up into an ancestor class. This applies when the ancestor does not
 * declare the method, but several of its direct subclasses each declare a compatible method of
 * that name. The visitor filters out constructors, test methods, magic methods, methods outside a
 * class and methods that already override something. It then walks the ancestors and reports at
 * most once per method. The quick fix opens the pull-up dialog for the method's class and all
 * collected ancestors.
 */
package com.jetbrains.php.architecture.complexityMetrics.inspections.method;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.architecture.complexityMetrics.PhpArchitectureBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMemberInfoStorage;
import com.jetbrains.php.refactoring.pullPush.pullUp.PhpPullUpDialog;
import com.jetbrains.php.refactoring.pullPush.pullUp.PhpPullUpHandler;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMemberCanBePulledUpInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpMethod(Method method) {

        PhpClass clazz = method.getContainingClass();
        // Constructors, test methods and magic methods are never suggested.
        if ((method.getMethodType(false) == Method.MethodType.CONSTRUCTOR) ||
            PhpFeatureEnvyLocalInspection.isTestMethod(method) ||
            PhpLangUtil.isMagicMethod(method.getName())) {
          return;
        }

        if (clazz == null) {
          return;
        }

        // The index is used to find each ancestor's direct subclasses by fully qualified name.
        PhpIndex index = PhpIndex.getInstance(method.getProject());

        @NotNull Collection<PhpClass> superClasses = PhpPullUpHandler.collectAllParentClasses(clazz);
        // A method that already overrides or implements something above it is left alone.
        if (!hasSuperMethod(method)) {
            for (PhpClass superClass : superClasses) {
              Collection<PhpClass> subclasses = index.getDirectSubclasses(superClass.getFQN());

              // At least two direct subclasses are required; an ancestor with a single direct
              // subclass never qualifies.
              if (subclasses.size() > 1 && allSubClassesHasSimilarMethod(method, superClass, subclasses)) {
                registerProblem(clazz, superClasses, method.getNameIdentifier(), PhpArchitectureBundle
                  .message("inspection.php.method.can.be.pulled.up.to.class.0", superClass.getFQN()));
                // Only the first matching ancestor, in the order collectAllParentClasses returns
                // them, is reported.
                break;
              }
            }
        }

        super.visitPhpMethod(method);
      }

      private void registerProblem(PhpClass clazz,
                                   Collection<PhpClass> superClasses,
                                   PsiElement identifier,
                                   @NotNull @Nls String message) {

        if (identifier != null) {
          // Created when the problem is registered and captured by the fix, so the dialog receives
          // this class's member info.
          PhpMemberInfoStorage memberInfoStorage = new PhpMemberInfoStorage(clazz);

          holder.registerProblem(identifier, message, new PhpQuickFixBase() {
            @Override
            public boolean startInWriteAction() {
              // The fix only opens a dialog, so it is not started inside a write action.
              return false;
            }

            @IntentionFamilyName
            @NotNull
            @Override
            public String getFamilyName() {
              return PhpArchitectureBundle.message("quickfix.php.pull.up.member");
            }

            @Override
            public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
              // The dialog receives every collected ancestor, not just the one named in the
              // message.
              PhpPullUpDialog dialog = new PhpPullUpDialog(
                project,
                clazz,
                superClasses,
                memberInfoStorage
              );

              dialog.show();
            }
          });
        }
      }
    };
  }

  private static boolean hasSuperMethod(Method method) {
    // Ref gives the lambda a mutable holder; the processor returns false to stop at the first
    // super method found.
    Ref<Boolean> hasSuperMethod = new Ref<>(false);

    PhpClassHierarchyUtils.processSuperMethods(method, (member, subclass, superClass) -> {
      hasSuperMethod.set(true);
      return false;
    });

    return hasSuperMethod.get();
  }

  private static boolean allSubClassesHasSimilarMethod(Method method, PhpClass clazz, Collection<PhpClass> subclasses) {

    // An ancestor that already has a method of that name never qualifies.
    if (clazz.findMethodByName(method.getName()) != null) {
      return false;
    }

    for (PhpClass subclass : subclasses) {
      // Every direct subclass must yield a method of that name: subclasses B and C both with foo()
      // pass this step, while C without foo() fails the whole check.
      Method methodByName = subclass.findMethodByName(method.getName());

      if (methodByName == null) {
        return false;
      }

      // The visited method is passed as the child side, and each subclass's method as the super
      // side, of the compatibility check.
      if (!areDeclarationsFullyCompatible(method, methodByName)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Checks if declarations are fully compatible.
   *
   * @return true if this method is full compatible with another one
   */
  public static boolean areDeclarationsFullyCompatible(@NotNull Method childMethod, @NotNull Method superMethod) {

    // Compatibility is judged in the context of the child method's containing class.
    return PhpHierarchyChecksInspection.areDeclarationsFullyCompatible(childMethod, superMethod, childMethod.getContainingClass());
  }
}
