/*
 * Quick fix that changes the declared type of one parameter of the function or constructor called
 * at the flagged element. The constructor builds the display strings for the current and target
 * types once. applyFix climbs from the flagged element to the call, resolves it to a Function and
 * builds a change-signature description in which only that parameter is retyped. It then passes
 * that description to PhpUpdateSignatureFromPhpDocQuickFix.changeFunctionSignature. The label and
 * the edit both take their target type from getNewTypeWithPreservedNullability, so they always
 * show and apply the same type.
 */
package com.jetbrains.php.lang.inspections.quickfix.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpAddMethodDeclarationQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeInfo;
import com.jetbrains.php.refactoring.changeSignature.PhpMethodDescriptor;
import com.jetbrains.php.refactoring.changeSignature.PhpParameterInfo;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpChangeParameterTypeQuickFix extends PhpQuickFixBase {
  private final int myIndex; // 0-based
  private final PhpType myCurrentType;
  private final PhpType myNewType;
  private final boolean myIsOnTheFly;
  private final String myTypePresentation;
  private final String myCurrentTypePresentation;

  public PhpChangeParameterTypeQuickFix(Project project, int index, @NotNull PhpType currentType, @NotNull PhpType newType, boolean isOnTheFly) {
    myIndex = index;
    myCurrentType = currentType;
    myNewType = newType;
    myIsOnTheFly = isOnTheFly;
    myCurrentTypePresentation = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, currentType, null);
    // The label uses the adjusted type, not the raw newType, so a nullable current type shows its
    // nullability in the offered target type.
    myTypePresentation = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, getNewTypeWithPreservedNullability(), null);
  }

  @Nls
  @NotNull
  @Override
  public String getName() {
    // The index is shown 1-based, so myIndex 0 appears as parameter 1.
    return PhpBundle.message("quickfix.strict.type.checking.change.parameter.type.name", myIndex + 1, myCurrentTypePresentation, myTypePresentation);
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.strict.type.checking.change.parameter.type.family");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    // Climbing stops at the first FunctionReference, so a NewExpression is used only when no
    // function call encloses the element more closely; an argument of a call nested inside
    // constructor arguments therefore targets the inner call.
    NewExpression newExpression = PhpPsiUtil.getParentByCondition(element, true, NewExpression.INSTANCEOF, FunctionReference.INSTANCEOF);
    PhpReference reference;
    if (newExpression != null) {
      reference = newExpression.getClassReference();
    } else {
      reference = PhpPsiUtil.getParentByCondition(element, FunctionReference.INSTANCEOF);
    }
    // Both asserts state preconditions: the element sits inside a call whose target resolves, and
    // the cast below requires that target to be a Function.
    assert reference != null;
    Function function = (Function)reference.resolve();
    assert function != null;
    PhpUpdateSignatureFromPhpDocQuickFix.changeFunctionSignature(function, createChangeInfo(project, function), myIsOnTheFly);
  }

  @NotNull
  private PhpChangeInfo createChangeInfo(@NotNull Project project, @NotNull Function function) {
    PhpMethodDescriptor methodDescriptor = new PhpMethodDescriptor(function);
    List<PhpParameterInfo> parameters = methodDescriptor.getParameters();
    // An index past the declared parameters maps to the last parameter, which the assert then
    // requires to be variadic; for f(int ...$xs) called with three arguments, myIndex 2 picks
    // index 0.
    PhpParameterInfo parameterInfo = parameters.get(myIndex < parameters.size() ? myIndex : parameters.size() - 1);
    assert myIndex < parameters.size() || parameterInfo.isVariadic();
    PhpType newType =  getNewTypeWithPreservedNullability();
    String typeText = createTypeText(project, newType, function, parameterInfo);
    // Only this parameter info is mutated; the other parameters are passed on unchanged in the
    // array below.
    parameterInfo.setType(newType, typeText);
    // Visibility, name and return type come straight from the descriptor, so the signature change
    // alters only the parameter type.
    return new PhpChangeInfo(methodDescriptor, parameters.toArray(new PhpParameterInfo[0]), methodDescriptor.getVisibility(),
                             methodDescriptor.getName(),
                             methodDescriptor.getReturnTypeText(), null, false, true);
  }

  @NotNull
  private String createTypeText(@NotNull Project project, @NotNull PhpType newType, @NotNull PhpPsiElement scope, @NotNull PhpParameterInfo parameterInfo) {
    // The new type is split into its non-null parts plus a nullable flag; int|null becomes types
    // {int} with nullable true.
    com.jetbrains.php.lang.inspections.quickfix.PhpParameterInfo bridgeParamInfo =
      new com.jetbrains.php.lang.inspections.quickfix.PhpParameterInfo(parameterInfo.getName(),
                                                                       newType.filterNull().getTypes(),
                                                                       newType.isNullable());
    // Whether union types are supported for the project is passed in, so the hint is built to
    // match that setting.
    String typeText = PhpAddMethodDeclarationQuickFix
      .createParameterTypeHint(project, bridgeParamInfo, scope, false, PhpLanguageFeature.UNION_TYPES.isSupported(project));
    return typeText;
  }

  @NotNull
  private PhpType getNewTypeWithPreservedNullability() {
    // Exactly null as the target keeps the current type and adds null: current int with new null
    // gives int|null.
    if (PhpType.NULL.equals(myNewType)) {
      PhpType newType = new PhpType().add(myCurrentType).add(PhpType.NULL);
      return newType;
    }
    // If either side is nullable, null is added to the new type: current ?string with new int
    // gives int|null; otherwise the new type is used as is.
    PhpType newType = myCurrentType.isNullable() || myNewType.isNullable() ? new PhpType().add(myNewType).add(PhpType.NULL) : myNewType;
    return newType;
  }

  @Override
  public boolean startInWriteAction() {
    // Returning false means the fix is not started inside a write action.
    return false;
  }
}
