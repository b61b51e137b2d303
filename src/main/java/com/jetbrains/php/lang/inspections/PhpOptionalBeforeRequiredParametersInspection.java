/*
 * Warns about optional parameters that come before the last required one, in plain functions and
 * in each class's own methods. Both visitor hooks hand their function to process. It finds the
 * last parameter that is neither optional nor variadic and flags every optional parameter in front
 * of it. A typed parameter whose default is null gets only a weak warning.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class PhpOptionalBeforeRequiredParametersInspection extends PhpInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        process(function, holder);
      }

      @Override
      public void visitPhpClass(PhpClass clazz) {
        for (Method method : clazz.getOwnMethods()) {
          process(method, holder);
        }
      }
    };
  }

  private static void process(Function function, ProblemsHolder holder) {
    Parameter[] parameters = function.getParameters();
    if (parameters.length == 0) return;
    // lastIndexOf returns -1 when there is no such parameter, so the loop then runs zero times.
    // Variadics are excluded, so a trailing ...$rest is not counted as required. For ($a = 1, $b,
    // $c = 2) the result is 1, and only $a is flagged.
    int lastRequired = ContainerUtil.lastIndexOf(Arrays.asList(parameters),
                                                 parameter -> !parameter.isOptional() && !parameter.isVariadic());
    for (int i = 0; i < lastRequired; i++) {
      if (parameters[i].isOptional()) {
        holder.registerProblem(parameters[i], getMessage(), isTypedWithNullDefaultValue(parameters[i]) ?
                                                            ProblemHighlightType.WEAK_WARNING : ProblemHighlightType.WARNING,
                               LocalQuickFix.EMPTY_ARRAY);
      }
    }
  }

  /**
   * True only when a type is declared and PhpLangUtil.isNull accepts the default value; an untyped
   * parameter with a null default still gets a full warning.
   */
  private static boolean isTypedWithNullDefaultValue(Parameter parameter) {
    return !parameter.getDeclaredType().isEmpty() && PhpLangUtil.isNull(parameter.getDefaultValue());
  }

  @InspectionMessage
  public static String getMessage() {
    return PhpBundle.message("inspection.optional.before.required");
  }
}
