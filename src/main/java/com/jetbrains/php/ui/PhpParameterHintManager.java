/*
 * Computes inlay hints that name the parameters of a PHP function call or `new` expression, once,
 * in the constructor; getDescriptors then returns the stored list. The constructor resolves the
 * callee, using the class's constructor for `new`, and decides whether any hints apply.
 * buildDescriptors then pairs each argument with its parameter through
 * PhpParamsInspection.getMappedParam and adds one InlayInfo per hinted argument. Without the two
 * flags, an argument is hinted only when isUnclearExpression finds it unclear: a literal, a signed
 * number, a constant, or a binary or ternary expression.
 */
package com.jetbrains.php.ui;

import com.intellij.codeInsight.hints.InlayInfo;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpParameterHintManager {
  /**
   * Hint text placed at the name of a named argument whose parameter is passed by reference,
   * instead of the usual "&name".
   */
  public static final String PASS_BY_REF_FOR_NAMED_ARGUMENT = "&&";

  @NotNull
  private final List<InlayInfo> myDescriptors;

  public PhpParameterHintManager(@NotNull ParameterListOwner callExpression, boolean showForAll, boolean passByRef) {
    PsiElement[] callArguments = callExpression.getParameters();
    PsiElement resolveResult = null;

    // Stays empty unless the callee resolves to a Function, for example when a call is unresolved.
    List<InlayInfo> descriptors = Collections.emptyList();
    if (callExpression instanceof NewExpression) {
      ClassReference classReference = ((NewExpression)callExpression).getClassReference();
      if (classReference != null) {
        resolveResult = classReference.resolve();
      }
      if (resolveResult instanceof PhpClass) {
        // For `new`, the hints describe the constructor's parameters; if this yields no Function,
        // no hints are built.
        resolveResult = ((PhpClass)resolveResult).getConstructor();
      }
    }
    else if (callExpression instanceof FunctionReference) {
      resolveResult = ((FunctionReference)callExpression).resolve();
    }

    if (resolveResult instanceof Function) {
      // && binds tighter than ||, so either flag alone enables hints. Otherwise the callee must
      // not be a setter and at least one argument must be unclear: setName("x") with both flags
      // false gets no hints.
      if (showForAll || passByRef || isMethodToShowParams(resolveResult) && hasUnclearExpressions(callArguments)) {
        Function method = (Function)resolveResult;
        Parameter[] parameters = method.getParameters();
        descriptors = buildDescriptors(callArguments, parameters, showForAll, passByRef);
      }
    }

    myDescriptors = descriptors;
  }

  private static boolean isMethodToShowParams(@NotNull PsiElement resolveResult) {
    if (resolveResult instanceof Function) {
      final Function method = (Function)resolveResult;
      return !isSetter(method);
    }

    return false;
  }

  private static boolean hasSingleParameter(Function method) {
    return method.getParameters().length == 1;
  }

  /**
   * A one-parameter function named exactly "set", or "set" followed by an uppercase letter:
   * "setName" matches, "settle" does not.
   */
  private static boolean isSetter(Function method) {
    final String methodName = method.getName();
    if (hasSingleParameter(method) && methodName.startsWith("set") &&
        (methodName.length() == 3 || methodName.length() > 3 && Character.isUpperCase(methodName.charAt(3)))) {
      return true;
    }
    return false;
  }

  /**
   * Arguments whose meaning is not evident from their text: number and string literals, a number
   * with unary minus or plus such as -1, constant and class-constant references, and any binary or
   * ternary expression such as 4 * 8. Variables and calls give false.
   */
  static boolean isUnclearExpression(@Nullable PsiElement callArgument) {
    if (PhpPsiUtil.isOfType(callArgument, PhpElementTypes.NUMBER, PhpElementTypes.STRING)) {
      return true;
    }
    else if (callArgument instanceof UnaryExpression) {
      UnaryExpression expr = (UnaryExpression)callArgument;
      PsiElement operation = expr.getOperation();
      return PhpPsiUtil.isOfType(operation, PhpTokenTypes.opMINUS, PhpTokenTypes.opPLUS) && PhpPsiUtil.isOfType(expr.getValue(), PhpElementTypes.NUMBER);
    }
    else if (callArgument instanceof ConstantReference || callArgument instanceof ClassConstantReference) {
      return true;
    }
    else if (callArgument instanceof BinaryExpression || callArgument instanceof TernaryExpression) {
      //4 * 8
      return true;
    }
    return false;
  }

  @NotNull
  public List<InlayInfo> getDescriptors() {
    return myDescriptors;
  }

  @NotNull
  private static List<InlayInfo> buildDescriptors(PsiElement @NotNull [] callArguments, Parameter @NotNull [] parameters, boolean showForAll,
                                                  boolean passByRef) {
    final List<InlayInfo> descriptors = new ArrayList<>();

    // Only the first min(arguments, parameters) positions are visited. With f($a, ...$rest) called
    // as f(1, 2, 3), only arguments 1 and 2 are checked, so the variadic hint lands on 2 alone.
    for (int i = 0; i < Math.min(callArguments.length, parameters.length); i++) {
      PsiElement arg = callArguments[i];
      // The full lists are passed so the mapping can account for the other arguments; a null
      // result skips this argument.
      final Parameter param = PhpParamsInspection.getMappedParam(Arrays.asList(callArguments), Arrays.asList(parameters), i);
      // A variadic parameter is hinted if this argument or any later one is unclear, even when
      // this argument itself is a plain variable.
      if (param != null
          && (showForAll || (passByRef && param.isPassByRef()) ||
            (param.isVariadic() && hasUnclearExpressionStartingFrom(i, callArguments)) || shouldInlineParameterName(arg, param))) {
        // A non-null identifier marks a named argument, which already shows its name, so it gets
        // only the by-reference marker and otherwise nothing.
        final PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arg);
        if (nameIdentifier != null) {
          if (param.isPassByRef()) {
            descriptors.add(new InlayInfo(PASS_BY_REF_FOR_NAMED_ARGUMENT, nameIdentifier.getTextRange().getStartOffset()));
          }
        }
        else {
          descriptors.add(createInlayInfo(arg, param, showForAll, passByRef));
        }
      }
    }

    return descriptors;
  }

  @NotNull
  private static InlayInfo createInlayInfo(@NotNull PsiElement callArgument, @NotNull Parameter methodParam, boolean showForAll, boolean passByRef) {
    final String paramName = methodParam.getName();
    final String shownName;
    // When only by-reference hints are requested and the argument is a named element with the
    // parameter's own name, such as $count passed to &$count, the name is dropped and the hint
    // reads just "&".
    if (passByRef && !showForAll &&
        callArgument instanceof PhpNamedElement && paramName.equals(((PhpNamedElement)callArgument).getName())) {
      shownName = "";
    }
    else {
      shownName = paramName;
    }
    // Prefixes combine in this order, so a by-reference variadic parameter named items gives
    // "&...items".
    String text = (methodParam.isPassByRef() ? "&" : "") + (methodParam.isVariadic() ? "..." : "") + shownName;

    return new InlayInfo(text, callArgument.getTextRange().getStartOffset());
  }

  private static boolean shouldInlineParameterName(@NotNull PsiElement argument, @NotNull Parameter parameter) {
    if (parameter instanceof ConstantReference) {
      return false;
    }

    // By-reference parameters are hinted only through the passByRef flag, never as unclear
    // arguments.
    if (parameter.isPassByRef()) {
      return false;
    }

    // A variable with the parameter's own name already tells the reader its role, so no hint is
    // added.
    if (argument instanceof Variable && PhpLangUtil.equalsVariableNames(parameter.getName(), ((Variable)argument).getName())) {
      return false;
    }

    if (isUnclearExpression(argument)) {
      return true;
    }

    return false;
  }

  /**
   * Scans from index to the last argument, past the parameter count.
   */
  private static boolean hasUnclearExpressionStartingFrom(int index, PsiElement[] callArguments) {
    for (int i = index; i < callArguments.length; i++) {
      PsiElement arg = callArguments[i];
      if (isUnclearExpression(arg)) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasUnclearExpressions(PsiElement @NotNull [] arguments) {
    for (PsiElement argument : arguments) {
      if (isUnclearExpression(argument)) {
        return true;
      }
    }

    return false;
  }
}
