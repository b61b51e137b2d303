/*
 * Removes parameters from a PHP function by running PhpChangeSignatureProcessor with the remaining
 * parameters. The function's visibility, name and declared return type are passed through
 * unchanged. applyFix finds the Parameter enclosing the problem element and its Function, then
 * removes only that parameter.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureProcessor;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRemoveParametersQuickFix implements LocalQuickFix {
  @Nls
  @NotNull
  @Override
  public String getName() {
    return PhpBundle.message("php.remove.parameters.quick.fix.text");
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return getName();
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false means applyFix runs outside a write action, and the processor is started
    // from there.
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    Parameter parameter = PsiTreeUtil.getParentOfType(descriptor.getPsiElement(), Parameter.class);
    Function function = PsiTreeUtil.getParentOfType(parameter, Function.class);
    // If the problem element is not inside a parameter of a function, the fix does nothing.
    if (parameter == null || function == null) return;

    removeParameters(function, ContainerUtil.set(parameter));
  }

  public static void removeParameters(@NotNull Function function, @NotNull Collection<Parameter> parametersToDelete) {
    final Parameter[] oldParameters = function.getParameters();
    final List<PhpParameterInfo> infos = new ArrayList<>(oldParameters.length - 1);
    for (int i = 0; i < oldParameters.length; i++) {
      if (!parametersToDelete.contains(oldParameters[i])) {
        // Each kept parameter carries its original position i. For example, removing b from (a, b,
        // c) gives infos for indexes 0 and 2.
        infos.add(new PhpParameterInfo(i, oldParameters[i]));
      }
    }

    // Only the parameter array differs from the current signature. Visibility comes from a fresh
    // descriptor of the same function, and the empty set and both flags are passed as they stand.
    final PhpChangeSignatureProcessor processor =
      new PhpChangeSignatureProcessor(function.getProject(), new PhpMethodDescriptor(function), new PhpMethodDescriptor(function).getVisibility(),
                                      function.getName(), getReturnType(function),
                                      ContainerUtil.toArray(infos, PhpParameterInfo[]::new),
                                      Collections.emptySet(), false, true);

    processor.run();
  }

  @Nullable
  private static String getReturnType(@NotNull Function function) {
    PsiElement returnType = function.getTypeDeclaration();
    // The return type is passed as its source text, or as null when the function declares none.
    return returnType != null ? returnType.getText() : null;
  }
}
