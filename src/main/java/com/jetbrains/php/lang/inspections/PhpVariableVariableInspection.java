/*
 * Reports each variable that VariableImpl.isVariableVariable accepts, with one fixed bundle
 * message and default highlighting; it offers no quick fix and visits no other kind of element.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpVariableVariableInspection extends PhpInspection{
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpVariable(Variable variable) {
        if (VariableImpl.isVariableVariable(variable)) {
          holder.registerProblem(variable, PhpBundle.message("inspection.variable.variable"));
        }
      }

    };
  }
}
