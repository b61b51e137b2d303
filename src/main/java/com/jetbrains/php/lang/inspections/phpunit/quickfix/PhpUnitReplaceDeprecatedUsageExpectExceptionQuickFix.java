/*
 * Replaces a deprecated expected-exception assertion call with a method of a new name that takes
 * no arguments, then tidies imports. applyFix climbs from the reported identifier to the enclosing
 * method call and asks the inspection for the class FQN named by the deprecated argument. It
 * renames the call and empties its parameter list. Finally it deletes use declarations for that
 * FQN that have become unused.
 */
package com.jetbrains.php.lang.inspections.phpunit.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.phpunit.PhpUnitDeprecatedExpectExceptionInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.inspections.quickfix.PhpRemoveStatementQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import java.util.Arrays;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpUnitReplaceDeprecatedUsageExpectExceptionQuickFix extends PhpQuickFixBase {
  private final String myNewMethodName;

  public PhpUnitReplaceDeprecatedUsageExpectExceptionQuickFix(@NotNull String newMethodName) {
    myNewMethodName = newMethodName;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("quickfix.phpunit.replace.current.method.with.alternative", myNewMethodName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement methodIdentifier = descriptor.getPsiElement();
    MethodReference reference = PhpPsiUtil.getParentByCondition(methodIdentifier, MethodReference.class::isInstance);
    if (reference == null) return;

    ParameterList parametersList = reference.getParameterList();
    if (parametersList == null) return;

    String removedParameterFqn = PhpUnitDeprecatedExpectExceptionInspection.getClassFqnOfDeprecatedParameter(reference);
    // Every lookup finishes before any edit, so a failed lookup leaves the code unchanged.
    if (removedParameterFqn == null) return;

    methodIdentifier.replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.IDENTIFIER, myNewMethodName));
    // Emptying the list removes the argument that referred to the class, which is what can leave
    // its import unused.
    parametersList.replace(PhpPsiElementFactory.createParameterList(project, ""));
    // Import removal must follow the edits above; before them the use is still referenced and
    // isUnused would filter it out.
    removeUnusedStatements(descriptor, removedParameterFqn);
  }

  private static void removeUnusedStatements(@NotNull ProblemDescriptor descriptor,
                                             @NotNull String removedParameterFqn) {
    // Imports are searched only in the scope that holds use statements for the call site.
    PhpPsiElement scope = PhpCodeInsightUtil.findScopeForUseOperator(descriptor.getPsiElement());
    if (scope == null) return;
    PhpCodeInsightUtil.collectImports(scope)
      .stream()
      .flatMap(useList -> Arrays.stream(useList.getDeclarations()))
      .filter(PhpCodeInsightUtil::isUnused)
      .filter(use -> use.getTargetReference() != null && removedParameterFqn.equalsIgnoreCase(use.getTargetReference().getFQN()))
      .forEach(use -> PhpRemoveStatementQuickFix.REMOVE_USE.remove(use));
  }
}
