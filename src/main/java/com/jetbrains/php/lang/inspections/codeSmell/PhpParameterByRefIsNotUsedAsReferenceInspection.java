package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports parameters taken by reference ("&$a") that the function never uses as a reference: it never writes
 * them, never hands them on to another call (which may take them by reference), never unsets them and never
 * returns them from a function that returns by reference.
 */
public class PhpParameterByRefIsNotUsedAsReferenceInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        check(function);
      }

      @Override
      public void visitPhpMethod(com.jetbrains.php.lang.psi.elements.Method method) {
        check(method);
      }

      private void check(@NotNull Function function) {
        for (Parameter parameter : function.getParameters()) {
          // Only parameters taken by reference ("&$a") are checked.
          if (!parameter.isPassByRef() || isUsedAsReference(function, parameter.getName())) continue;
          // The report is placed on the parameter's name when it has one.
          PsiElement anchor = parameter.getNameIdentifier() != null ? parameter.getNameIdentifier() : parameter;
          holder.registerProblem(anchor, PhpBundle.message("inspection.message.parameter.by.ref.not.used.as.reference", parameter.getName()),
                                 ProblemHighlightType.WEAK_WARNING);
        }
      }
    };
  }

  private static boolean isUsedAsReference(@NotNull Function function, @NotNull String name) {
    for (Variable variable : PsiTreeUtil.findChildrenOfType(function, Variable.class)) {
      // A variable of the same name inside a nested function or closure belongs to that function
      // and is skipped.
      if (!name.equals(variable.getName()) || PsiTreeUtil.getParentOfType(variable, Function.class) != function) continue;
      PsiElement parent = variable.getParent();
      // Any of these counts as use as a reference: a write, an argument to a call, an unset, a
      // place in a foreach, the value side of any assignment ("$b = $a" as well as "$b = &$a"), or
      // a return from a by-reference function.
      if (variable.isWriteAccess() || parent instanceof ParameterList || parent instanceof PhpUnset ||
          parent instanceof ForeachStatement || parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getValue() == variable ||
          isReturnedFromReturnByRefFunction(variable)) {
        return true;
      }
    }
    return false;
  }

  /** Whether the element is what a function that returns by reference ("function &f()") returns. */
  public static boolean isReturnedFromReturnByRefFunction(@NotNull PsiElement element) {
    // Only the direct return value, as in "return $a;"; "return $a + 1;" does not count.
    if (!(element.getParent() instanceof PhpReturn)) return false;
    Function function = PsiTreeUtil.getParentOfType(element, Function.class);
    // The nearest enclosing function decides: inside a closure, the closure's own by-reference
    // flag counts.
    return function != null && function.isReturningByReference();
  }
}
