package com.jetbrains.php.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.changeSignature.ChangeSignatureProcessorBase;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes the signature of a PHP function or method with its callers, overriding methods and the
 * callers the new parameters are propagated to; also the small signature edits other refactorings
 * and fixes make directly (append a parameter, add a return type).
 */
public class PhpChangeSignatureProcessor extends ChangeSignatureProcessorBase {

  public PhpChangeSignatureProcessor(@NotNull Project project,
                                     @NotNull PhpMethodDescriptor method,
                                     @Nullable String newVisibility,
                                     @Nullable String newName,
                                     @Nullable String newReturnType,
                                     PhpParameterInfo @NotNull [] newParameters,
                                     @Nullable Set<Function> functionsToPropagation,
                                     boolean initializeParameters,
                                     boolean fixPhpDoc) {
    super(project, new PhpChangeInfo(method, newParameters, newVisibility, newName, newReturnType, functionsToPropagation,
                                     initializeParameters, fixPhpDoc));
  }

  @Override
  public @NotNull PhpChangeInfo getChangeInfo() {
    return (PhpChangeInfo)super.getChangeInfo();
  }

  @Override
  protected @NotNull UsageViewDescriptor createUsageViewDescriptor(UsageInfo @NotNull [] usages) {
    return new PhpChangeSignatureUsageViewDescriptor(usages);
  }

  @Override
  protected @NotNull String getCommandName() {
    return "Change signature of " + getChangeInfo().getOldName();
  }

  /**
   * Adds the parameter at the end of the function's parameter list.
   */
  public static void appendParameterToParameterList(@NotNull Function function, @NotNull Parameter parameter) {
    ParameterList list = PsiTreeUtil.getChildOfType(function, ParameterList.class);
    if (list == null) return;
    Parameter[] parameters = function.getParameters();
    if (parameters.length == 0) {
      list.add(parameter);
      return;
    }
    Parameter last = parameters[parameters.length - 1];
    PsiElement added = list.addAfter(parameter, last);
    list.addBefore(PhpPsiElementFactory.createComma(function.getProject()), added);
    list.addBefore(PhpPsiElementFactory.createWhiteSpace(function.getProject()), added);
  }

  /**
   * Adds the parameters, as the infos describe them, at the end of the function's parameter list.
   */
  public static void addParameterToFunctionSignature(@NotNull Project project, @NotNull Function function,
                                                     @NotNull Collection<PhpParameterInfo> parameterInfos) {
    for (PhpParameterInfo info : parameterInfos) {
      appendParameterToParameterList(function, PhpPsiElementFactory.createComplexParameter(project, PhpFunctionCodeGenerator.generateParameter(info)));
    }
  }

  /**
   * Declares the return type of a function that has none (": typeHint" after the parameters).
   */
  public static void addReturnType(@NotNull Function function, @Nullable String typeHint) {
    if (typeHint == null || typeHint.isEmpty() || function.getReturnType() != null) return;
    PhpChangeSignatureUsageProcessor.addReturnType(function, typeHint);
  }
}
