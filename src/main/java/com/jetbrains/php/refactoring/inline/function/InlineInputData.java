/*
 * Prepares the argument list and class context for inlining one call of a PHP function or method.
 * The constructor reads the call's arguments and folds any that go to a trailing variadic
 * parameter into one array literal, so they line up with the parameters. For a method call whose
 * qualifier is a class reference resolving to a class, it also records that class's superclass.
 */
package com.jetbrains.php.refactoring.inline.function;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class InlineInputData {
  public final PsiElement[] parameterExpressions;
  @NotNull public final Function myFunction;
  public final FunctionReference myFunctionReference;
  private PhpClass parentClass;

  private PhpExpression myClassReference;

  public InlineInputData(final FunctionReference reference, @NotNull Function function) {
    myFunction = function;

    Project project = myFunction.getProject();

    myFunctionReference = reference;

    PsiElement[] parameterValues = myFunctionReference.getParameters();

    Parameter[] params = function.getParameters();
    // Example: for f($a, ...$rest) called as f(1, 2, 3), the range from min(1, 3)=1 to 3 gives
    // [2,3] and the result is 1, [2,3]; called as f() the range is empty, giving [], and
    // Arrays.copyOf pads the missing $a slot with null.
    if (params.length > 0 && params[params.length - 1].isVariadic()) {
      // arguments passed to the variadic parameter are collected into a single array literal
      PsiElement variadicArgument = constructArray(project, Arrays.copyOfRange(
        parameterValues,
        Math.min(params.length - 1, parameterValues.length),
        parameterValues.length));
      parameterExpressions = ArrayUtil.mergeArrays(Arrays.copyOf(parameterValues, params.length - 1), variadicArgument);
    }
    else {
      parameterExpressions = parameterValues;
    }

    if (reference instanceof MethodReference) {
      myClassReference = ((MethodReference)myFunctionReference).getClassReference();
      // parentClass stays null unless the qualifier is a ClassReference that resolves to a
      // PhpClass.
      if (myClassReference instanceof ClassReference) {
        PsiElement resolvedElement = ((ClassReference)myClassReference).resolve();
        if (resolvedElement instanceof PhpClass) {
          PhpClass phpClass = (PhpClass)resolvedElement;
          parentClass = phpClass.getSuperClass();
        }
      }
    }
  }

  /**
   * Builds the literal from each argument's source text joined by commas inside brackets and
   * reparses it as an ArrayCreationExpression.
   */
  private static PsiElement constructArray(Project project, PsiElement[] arrayValues) {
    return PhpPsiElementFactory.createPhpPsiFromText(project, ArrayCreationExpression.class,
                                                     "[" + StringUtil.join(arrayValues, e -> e.getText(), ",") + "]");
  }

  public PhpExpression getClassReference() {
    return myClassReference;
  }

  public PhpClass getParentClass() {
    return parentClass;
  }
}
