/*
 * Types the parameters of a closure passed to array_map or array_filter from the array those calls
 * receive. createLocalType finds the call around the closure, picks the array argument and signs
 * each of its element type strings with KEY. complete later strips the two-character prefix and
 * resolves the rest project-wide. getType returns null, so createLocalType is the only source of
 * these signatures.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpArrayFunctionsProcessorParameterTypeProvider implements PhpTypeProvider4 {
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u8501');
  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement psiElement) {
    return null;
  }

  @Nullable
  public static PhpType createLocalType(@NotNull Parameter element) {
    Function closure = PsiTreeUtil.getParentOfType(element, Function.class);
    // Only closures are handled, so a parameter of a named function or method gives null.
    if (closure != null && closure.isClosure()) {
      // The closure must itself be a call argument, with no expression between it and the argument
      // list.
      PhpExpression closureArgument = ObjectUtils.tryCast(closure.getParent(), PhpExpression.class);
      if (closureArgument == null) return null;

      ParameterList parameterList = ObjectUtils.tryCast(closureArgument.getParent(), ParameterList.class);
      if (parameterList == null) return null;

      String functionName = getFunctionName(parameterList);
      if (functionName == null) return null;

      PsiElement[] parameters = parameterList.getParameters();
      int closureIndex = ArrayUtil.indexOf(parameters, closureArgument);
      // array_map takes the callback first and the array second, so every closure parameter gets
      // the element type of argument 1. array_filter takes the array first and the callback
      // second.
      if (closureIndex != 0 || !functionName.equalsIgnoreCase("array_map")) {
        if (closureIndex != 1 || !functionName.equalsIgnoreCase("array_filter")) return null;

        PsiElement mode = parameterList.getParameter(2);
        // With ARRAY_FILTER_USE_KEY the callback receives keys, and a second closure parameter is
        // also treated as the key. Both cases give numeric, and any other parameter gets the
        // element type of argument 0.
        if (mode instanceof ConstantReference && "\\ARRAY_FILTER_USE_KEY".equals(((ConstantReference)mode).getFQN()) ||
            PhpCodeInsightUtil.getParameterIndex(element) == 1) {
          return PhpType.NUMERIC;
        }
        return getElementType(parameters, 0);
      }

      return getElementType(parameters, 1);
    }
    return null;
  }

  @Nullable
  private static String getFunctionName(ParameterList parameterList) {
    FunctionReference functionReference = ObjectUtils.tryCast(parameterList.getParent(), FunctionReference.class);
    // Method calls such as $obj->array_map() are excluded, so only plain function calls match.
    return functionReference == null || (functionReference instanceof MethodReference) ? null : functionReference.getName();
  }

  @Nullable
  private static PhpType getElementType(PsiElement[] parameters, int index) {
    // A call with too few arguments yields null rather than failing.
    if (index >= parameters.length) return null;

    PhpTypedElement type = ObjectUtils.tryCast(parameters[index], PhpTypedElement.class);
    // Each element type string is signed with KEY, so it is resolved later by complete.
    return type != null ? type.getType().elementType().map(KEY::sign) : null;
  }


  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    // Drops the two-character signature prefix and resolves the remaining signature.
    return PhpType.global(project, expression.substring(2));
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(final String expression,
                                                              final Set<String> visited,
                                                              final int depth,
                                                              final Project project) {
    // Passes the full signed expression and the unchanged depth on to the index.
    return PhpIndex.getInstance(project).getBySignature(expression, visited, depth);
  }
}
