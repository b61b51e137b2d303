/*
 * Reports string conversions whose resolved type includes a class whose __toString may throw, as
 * recorded in a dedicated index. PhpToStringImplementationVisitor locates each element and hands
 * it to checkImplementation, which resolves the element's type globally and names the first class
 * that matches. The inspection runs only for language levels below PHP 7.4.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.probablyBug.PhpToStringImplementationVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpToStringMethodsWithExceptionThrowIndex;

import org.jetbrains.annotations.NotNull;

public class PhpToStringMayProduceExceptionInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpToStringImplementationVisitor() {
      @Override
      protected void checkImplementation(@NotNull PsiElement toStringElement) {
        Project project = holder.getProject();
        // global resolves the type against the whole project, turning deferred type references
        // into class names that the index can look up.
        PhpType type = getToStringElementType(toStringElement).global(project);
        // An ambiguous type cannot be pinned to concrete classes, so nothing is reported rather
        // than guessing.
        if (type.isAmbiguous()) {
          return;
        }

        // Only the first matching class name is used, and it appears in the message.
        String classFQNWithExceptionThrow = ContainerUtil.find(type.getTypes(), it -> mayProduceExceptionThrow(project, it));
        if (classFQNWithExceptionThrow != null) {
          holder.registerProblem(toStringElement, PhpBundle.message("PhpLanguageFeature.exception.throw.from.toString", classFQNWithExceptionThrow));
        }

      }
    };
  }

  private static boolean mayProduceExceptionThrow(Project project, String classFQN) {
    // Primitive and plural types cannot name a class with a __toString method, so the index is
    // consulted only for the remaining class names.
    return !PhpType.isPrimitiveType(classFQN) &&
           !PhpType.isPluralType(classFQN) &&
           PhpToStringMethodsWithExceptionThrowIndex.hasToStringWithExceptionThrow(project, classFQN);
  }

  @Override
  protected boolean isLanguageLevelSupported(@NotNull Project project) {
    // PHP 7.4 allows exceptions to be thrown from __toString, so the problem only applies to
    // earlier language levels.
    return PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().compareTo(PhpLanguageLevel.PHP740) < 0;
  }
}
