/*
 * Decides whether a function call is a custom exit point recorded in an index. isCustomExitPoint
 * gathers every index entry for the called name across the project, resolves the call to a
 * function, keys its arguments by mapped parameter index, and reports a match when some entry's
 * expected arguments are all satisfied and the entry names the function itself or, for a method,
 * one of its super methods. Class short name, function name and parent namespace are compared
 * ignoring case.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpNoReturnProvider;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpExitPointFunctionData;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpExitPointFunctionIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgument;
import com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments.PhpExpectedFunctionArgumentsIndex;

import gnu.trove.TIntObjectHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExitPointNoReturnProvider implements PhpNoReturnProvider {
  @Override
  public boolean isCustomNoReturn(@NotNull FunctionReference functionCall) {
    return isCustomExitPoint(functionCall);
  }

  public static boolean isCustomExitPoint(FunctionReference reference) {
    final String name = reference.getName();
    // The call name is the index key, so a call without a name cannot be looked up.
    if (name == null) return false; // don't support dynamic function names

    final Collection<PhpExitPointFunctionData> exitPoints = new ArrayList<>();
    // Values come from all files in allScope, libraries included; the processor always returns
    // true, so no file is skipped.
    FileBasedIndex.getInstance().processValues(
      PhpExitPointFunctionIndex.KEY, name, null,
      (file, value) -> {
        exitPoints.addAll(value);
        return true;
      }, GlobalSearchScope.allScope(reference.getProject()));

    // Tested before resolving, so a name with no index entries never triggers resolution.
    if (exitPoints.isEmpty()) {
      return false;
    }

    // A call that resolves to no Function is not an exit point.
    Function function = getFunction(reference);
    if (function == null) return false;


    // Keys are mapped parameter indices rather than plain positions; if two arguments map to the
    // same index, the later one replaces the earlier.
    final TIntObjectHashMap<PsiElement> actualParameters = getArgumentsWithResolvedIndices(reference);

    // An entry counts only if its argument conditions hold and its names match the function or a
    // super method.
    return exitPoints.stream()
           .filter(exitPoint -> expectedParametersAreMatchingActual(exitPoint, actualParameters))
           .anyMatch(exitPoint -> matches(function, exitPoint));
  }

  @NotNull
  private static TIntObjectHashMap<PsiElement> getArgumentsWithResolvedIndices(FunctionReference reference) {
    final PsiElement[] arguments = reference.getParameters();
    final TIntObjectHashMap<PsiElement> res = new TIntObjectHashMap<>(arguments.length);
    for (PsiElement parameter : arguments) {
      // Each argument is stored under the parameter index resolveMappedParameterIndex gives it.
      res.put(PhpWorkaroundUtil.resolveMappedParameterIndex(parameter), parameter);
    }
    return res;
  }

  public static boolean matches(@NotNull Function function, @NotNull PhpExitPointFunctionData exitPoint) {
    // Because && binds tighter than ||, super methods are searched only for methods and only after
    // the direct comparison fails.
    return matchesFunction(function, exitPoint) || function instanceof Method && matchingSuperMemberExists((Method) function, exitPoint);
  }

  private static boolean matchingSuperMemberExists(@NotNull Method function, @NotNull PhpExitPointFunctionData exitPoint) {
    // A Ref lets the lambda record the result; returning false stops the walk at the first
    // matching super method.
    Ref<Boolean> res = new Ref<>(Boolean.FALSE);
    PhpClassHierarchyUtils.processSuperMethods(function, (classMember, subClass, baseClass) -> {
      if (matchesFunction(classMember, exitPoint)) {
        res.set(Boolean.TRUE);
        return false;
      }
      else {
        return true;
      }
    });
    return res.get() == Boolean.TRUE;
  }

  public static boolean matchesFunction(@NotNull Function function, @NotNull PhpExitPointFunctionData exitPoint) {
    // For a plain function the class name is null, so it matches only entries whose class name is
    // null too.
    String namespaceFQN = PhpLangUtil.getParentNamespaceFQN(function.getFQN());
    String name = function.getName();

    // tryCast gives null for a non-method, and a method without a containing class also yields
    // null.
    final String className = getContainingClassName(ObjectUtils.tryCast(function, Method.class));
    return StringUtil.equalsIgnoreCase(className, exitPoint.getClassName())
           && StringUtil.equalsIgnoreCase(name, exitPoint.getFunctionName())
           && StringUtil.equalsIgnoreCase(namespaceFQN, exitPoint.getNamespaceFQN());
  }

  private static String getContainingClassName(@Nullable Method method) {
    if (method == null) return null;

    final PhpClass containingClass = method.getContainingClass();
    if (containingClass == null) return null;

    return containingClass.getName();
  }

  private static boolean expectedParametersAreMatchingActual(PhpExitPointFunctionData point, TIntObjectHashMap<PsiElement> actualArguments) {
    // Expected arguments are grouped by index: each index must be present and match at least one
    // of its expectations. For example, an entry expecting A or B at index 0 and C at index 1
    // matches a call passing B then C, but not a call with only one argument.
    final Map<Integer, List<PhpExpectedFunctionArgument>> map = StreamEx
      .of(point.getExpectedFunctionArguments())
      .groupingBy(PhpExpectedFunctionArgument::getArgumentIndex);

    for (Map.Entry<Integer, List<PhpExpectedFunctionArgument>> argumentEntry : map.entrySet()) {
      final int index = argumentEntry.getKey();
      final PsiElement argument = actualArguments.get(index);
      // An index the entry expects but the call does not supply rejects the entry; an entry with
      // no expected arguments passes.
      if (argument == null) {
        return false;
      }
      // One argument may unwrap into several operands; any single operand matching any expectation
      // for the index is enough.
      final Collection<PsiElement> actualArgumentsUnwrapped = PhpExpectedFunctionArgumentsIndex.unwrapOperands(argument);
      if (!ContainerUtil.exists(argumentEntry.getValue(), expectedArgument -> ContainerUtil.exists(actualArgumentsUnwrapped, actualArgument -> matching(expectedArgument, actualArgument)))) {
        return false;
      }
    }
    return true;
  }

  private static boolean matching(PhpExpectedFunctionArgument expectedArgument, PsiElement argument) {
    // An operand sitting inside a bit expression such as FLAG_A | FLAG_B can match only
    // expectations marked as flags.
    final boolean bitExpression = PhpPsiUtil.isOfType(argument.getParent(), PhpElementTypes.BIT_EXPRESSION);
    return (!bitExpression || expectedArgument.isFlag()) && expectedArgument.matches(argument);
  }

  @Nullable
  private static Function getFunction(PhpReference reference) {
    // Only the first Function among the multiResolve results is taken; non-function targets are
    // skipped.
    return StreamEx.of(reference.multiResolve(false)).map(ResolveResult::getElement).select(Function.class).findFirst().orElse(null);
  }
}
