/*
 * Flags PHPUnit assertTrue and assertFalse calls whose first argument is an array_key_exists call,
 * optionally negated with a single !, and offers to rewrite them as assertArrayHasKey or
 * assertArrayNotHasKey. The visitor filters by method name and by two PhpUnitAssertUtil context
 * checks. It then locates the argument bound to the first parameter, honouring named arguments,
 * and derives the replacement name from the assert name and the negation. The quick fix swaps that
 * argument for a copy of array_key_exists's own argument list with names removed.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.phpunit.quickfix.PhpUnitReplaceAssertMethodReferenceQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpUnitAssertArrayHasKeyInspection extends PhpInspection {

  private static final String ASSERT_ARRAY_HAS_KEY = "assertArrayHasKey";
  private static final String ASSERT_ARRAY_NOT_HAS_KEY = "assertArrayNotHasKey";
  private static final String ASSERT_TRUE = "assertTrue";
  private static final String ASSERT_FALSE = "assertFalse";

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        // A null name fails the first test and returns before any other check runs.
        String methodName = reference.getName();
        if (methodName == null || !(StringUtil.equalsIgnoreCase(methodName, ASSERT_TRUE) ||
                                    StringUtil.equalsIgnoreCase(methodName, ASSERT_FALSE))) {
          return;
        }
        if (!PhpUnitAssertUtil.isInsideTestClass(reference) || !PhpUnitAssertUtil.isImplementedInPhpUnitAssertClass(reference)) {
          return;
        }

        // Named arguments can put the condition anywhere in the list, so the lookup goes by mapped
        // parameter index rather than by taking position 0.
        final PsiElement argumentMappedToFirstParam = findArgumentWithMappedParamIndex(reference, 0);
        if (argumentMappedToFirstParam == null) {
          return;
        }
        // Null when the argument is not a call to the global array_key_exists, so nothing is
        // reported.
        final String newMethodName = getNewMethodName(argumentMappedToFirstParam, methodName);
        if (newMethodName == null) {
          return;
        }
        String description = PhpBundle.message("inspection.phpunit.asserts.array.has.key.can.be.used.instead", newMethodName);

        // The problem is anchored on the name token, so only the method name is highlighted; a
        // call without that token is skipped.
        final PsiElement methodIdentifier = PhpPsiUtil.getChildOfType(reference, PhpTokenTypes.IDENTIFIER);
        if (methodIdentifier == null) {
          return;
        }
        holder.registerProblem(
          methodIdentifier,
          description,
          new PhpUnitAssertArrayHasKeyQuickFix(newMethodName, reference.getParameters().length));
      }
    };
  }

  /**
   * Finds an argument that is mapped to a parameter with the given {@code paramIndex}. If no argument is named and
   * {@code paramIndex} is not less than the arguments number, {@code null} is returned.
   *
   * @param reference  method reference or function reference to find the mapped argument from
   * @param paramIndex mapped parameter index
   * @return an argument that is mapped to a parameter with the given {@code paramIndex}, or {@code null} if no such argument is found
   */
  public static PsiElement findArgumentWithMappedParamIndex(FunctionReference reference, int paramIndex) {
    List<PsiElement> arguments = Arrays.asList(reference.getParameters());

    // Without named arguments, arguments map to parameters by position.
    if (ContainerUtil.all(arguments, element -> ParameterListImpl.getNameIdentifier(element) == null)) {
      // For example, assertTrue($x, 'msg') with index 0 returns $x, and with index 2 returns null.
      return paramIndex < arguments.size() ? arguments.get(paramIndex) : null;
    }

    // With named arguments, map each argument to the parameters of every resolved function.
    Collection<Function> functions = PhpAnnotatorVisitor.resolveFunctions(reference);
    // The first resolved function that yields a match wins, and a call that resolves to no
    // function returns null.
    for (Function function : functions) {
      List<Parameter> parameters = Arrays.asList(function.getParameters());
      for (int i = 0; i < arguments.size(); ++i) {
        final Parameter param = PhpParamsInspection.getMappedParam(arguments, parameters, i);
        // The mapped parameter's declared position is compared, not the argument's position, so
        // with named arguments the returned argument can sit anywhere in the list.
        if (param != null && parameters.indexOf(param) == paramIndex) {
          return arguments.get(i);
        }
      }
    }
    return null;
  }

  /**
   * Returns the name for new method or null if nothing suits.
   *
   * @param firstParameter the parameter of the method the inspection uses
   * @return the name for new method or null if nothing suits
   */
  @Nullable
  private static String getNewMethodName(@NotNull PsiElement firstParameter, @NotNull String originalName) {
    // Only a logical not is unwrapped; any other unary operator makes
    // getFunctionReferenceFromUnaryExpression return null, which yields null here.
    if (firstParameter instanceof UnaryExpression) {
      FunctionReference functionReference = getFunctionReferenceFromUnaryExpression((UnaryExpression)firstParameter);
      return getNewMethodName(functionReference, originalName, true);
    }
    // Anything that is not a function reference casts to null, and the overload below then returns
    // null.
    FunctionReference functionReference = ObjectUtils.tryCast(firstParameter, FunctionReference.class);
    return getNewMethodName(functionReference, originalName, false);
  }

  @Nullable
  private static String getNewMethodName(@Nullable FunctionReference functionReference,
                                         @NotNull String originalName,
                                         boolean hasLogicalNot) {
    if (functionReference == null || !isStandardArrayKeyExistsFunction(functionReference)) {
      return null;
    }
    // assertTrue(array_key_exists(...)) and assertFalse(!array_key_exists(...)) give
    // assertArrayHasKey. assertFalse(array_key_exists(...)) and assertTrue(!array_key_exists(...))
    // give assertArrayNotHasKey.
    return (StringUtil.equalsIgnoreCase(originalName, ASSERT_TRUE) && !hasLogicalNot) ||
           (StringUtil.equalsIgnoreCase(originalName, ASSERT_FALSE) && hasLogicalNot)
           ? ASSERT_ARRAY_HAS_KEY
           : ASSERT_ARRAY_NOT_HAS_KEY;
  }

  @Nullable
  private static FunctionReference getFunctionReferenceFromUnaryExpression(@NotNull UnaryExpression unaryExpression) {
    // Only one level is peeled, so in !!array_key_exists(...) the operand is itself a
    // UnaryExpression, the cast returns null and the call is not reported.
    if (!PhpPsiUtil.isOfType(unaryExpression.getOperation(), PhpTokenTypes.opNOT)) {
      return null;
    }
    return ObjectUtils.tryCast(unaryExpression.getValue(), FunctionReference.class);
  }

  private static boolean isStandardArrayKeyExistsFunction(@NotNull FunctionReference functionReference) {
    Function resolvedFunction = ObjectUtils.tryCast(functionReference.resolve(), Function.class);
    // Resolution is compared by fully qualified name, case-insensitively, so an unresolved call or
    // a same-named function in another namespace does not match.
    return resolvedFunction != null && StringUtil.equalsIgnoreCase(resolvedFunction.getFQN(), "\\array_key_exists");
  }

  /**
   * Rebuilds the argument list so that array_key_exists's arguments replace the condition in the
   * new assert call.
   */
  private static final class PhpUnitAssertArrayHasKeyQuickFix extends PhpUnitReplaceAssertMethodReferenceQuickFix {

    private PhpUnitAssertArrayHasKeyQuickFix(@NotNull String newMethodName, int parametersNumber) {
      super(newMethodName, parametersNumber);
    }

    @Nullable
    @Override
    protected PsiElement[] createNewParameters(PsiElement @NotNull [] parameters) {
      PsiElement[] newParametersArray = super.createNewParameters(parameters);
      if (newParametersArray == null) {
        return null;
      }
      // The condition is re-derived here from the arguments passed in, using the same unwrapping
      // rules the visitor applied.
      PsiElement firstParameter = newParametersArray[0];
      FunctionReference functionReference;
      if (firstParameter instanceof UnaryExpression) {
        functionReference = getFunctionReferenceFromUnaryExpression((UnaryExpression)firstParameter);
      }
      else {
        functionReference = ObjectUtils.tryCast(firstParameter, FunctionReference.class);
      }
      if (functionReference == null) {
        return null;
      }
      ParameterList functionReferenceParameterList = functionReference.getParameterList();
      if (functionReferenceParameterList == null) {
        return null;
      }

      // Copied so the original call's argument list is not moved out of the tree, then stripped of
      // argument names, since array_key_exists's parameter names need not match the new assert's.
      functionReferenceParameterList = (ParameterList)functionReferenceParameterList.copy();
      dropNameIdentifiers(functionReferenceParameterList);
      // Slot 0 now holds all of array_key_exists's arguments, so assertTrue(array_key_exists($k,
      // $a), 'm') keeps 'm' after them.
      newParametersArray[0] = functionReferenceParameterList;
      return newParametersArray;
    }
  }
}
