/*
 * Extends reaching-definitions data-flow analysis so that a condition calling one of a configured
 * set of functions marks its first argument as defined on the true branch and undefined on the
 * false branch. Function names are matched with PHP function-name comparison. Method calls are
 * rejected by default. Subclasses can change which references qualify and how the argument is
 * turned into a string. Any condition that does not match, or whose argument has no usable string
 * form, is passed to the base analyzer.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSimpleFunctionDefinedDFAnalyzer extends PhpReachingDefinitionsDFAnalyzer {
  /**
   * Stored as the array passed in. If it is empty, nothing ever matches, and every condition goes
   * to the base analysis.
   */
  private final String[] myFunctionNames;

  public PhpSimpleFunctionDefinedDFAnalyzer(String... functionNames) {
    myFunctionNames = functionNames;
  }

  @NotNull
  @Override
  public Result performDFA(@Nullable PsiElement condition, boolean result) {
    if (condition instanceof FunctionReference && isSuitableFunctionReference((FunctionReference)condition)) {
      FunctionReference functionReference = (FunctionReference)condition;
      // For example, with names {"f"} and the condition `f($x)`, the string form of `$x` becomes
      // defined when result is true and undefined when it is false.
      if (ContainerUtil.exists(myFunctionNames, functionName -> PhpLangUtil.equalsFunctionNames(functionName, functionReference.getName()))) {
        String name = getParameterStringRepresentation(functionReference);
        // A null or blank string form falls back to the base analysis instead of recording an
        // empty name.
        if (!StringUtil.isEmptyOrSpaces(name)) {
          Result dfaResult = new Result();
          // result says which branch of the condition is being analyzed: true means the condition
          // held.
          if (result) {
            dfaResult.addDefined(name);
          }
          else {
            dfaResult.addUndefined(name);
          }
          return dfaResult;
        }
      }
    }
    return super.performDFA(condition, result);
  }

  /**
   * This is the hook subclasses override to accept method references, or to narrow which calls
   * count.
   */
  protected boolean isSuitableFunctionReference(@NotNull FunctionReference condition) {
    return !(condition instanceof MethodReference);
  }

  @Nullable
  protected String toString(PsiElement parameter) {
    return PhpCodeInsightUtil.toString(parameter, false);
  }

  /**
   * Only the first argument is examined; any other arguments are ignored.
   */
  @Nullable
  protected String getParameterStringRepresentation(@NotNull FunctionReference functionReference) {
    return toString(functionReference.getParameter(0));
  }
}
