/*
 * Rewrites a two-argument array_map(callback, array) call as a foreach loop that fills a result
 * array keyed like the input. applyFix finds the enclosing call, takes a result array name from
 * PhpConvertArrayFilterToLoopQuickFix, and builds the loop text through createForeach and
 * getForeachBody. It then hands the loop back to that class to replace the call. A closure's
 * statements are inlined into the loop, while a callable string or variable is called by name on
 * each element.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.codeStyle.PhpArrayFilterCanBeConvertedToLoopInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertArrayMapToLoopQuickFix extends PhpQuickFixBase {
  @Override
  public @Nls @NotNull String getName() {
    return getNameText();
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return getNameText();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The search starts at the descriptor's element itself (the false flag), so a highlight on the
    // call or on any part inside it reaches the same array_map reference.
    FunctionReference arrayMapCall = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, FunctionReference.INSTANCEOF);
    if (arrayMapCall == null) return;
    String resultArrayName = PhpConvertArrayFilterToLoopQuickFix.getResultArrayName(arrayMapCall);
    ForeachStatement loopStatement = createForeach(project, arrayMapCall, resultArrayName);
    PhpConvertArrayFilterToLoopQuickFix.replaceCallWithStatement(project, arrayMapCall, resultArrayName, loopStatement);
  }

  private static @Nullable ForeachStatement createForeach(@NotNull Project project,
                                                          @NotNull FunctionReference arrayMapCall,
                                                          @NotNull String declaredArrayName) {
    PsiElement[] arguments = arrayMapCall.getParameters();
    // Only the (callback, array) form is handled; calls with several arrays or a missing argument
    // produce no loop.
    if (arguments.length != 2) return null;
    Function closure = resolveFunction(arguments[0]);
    Parameter parameter = closure != null ? closure.getParameter(0) : null;
    // The closure's first parameter name is reused as the loop value; a
    // named function or variable callback falls back to "$value".
    String valueText = parameter != null ? "$" + parameter.getName() : "$value";
    String iteratedArray = arguments[1].getText();
    GroupStatement closureBody = PhpPsiUtil.getChildByCondition(closure, GroupStatement.INSTANCEOF);
    GroupStatement trimmedBody = PhpConvertLoopToArrayMapQuickFix.unwrapGroupStatement(closureBody, 0);
    // For callables named by a string or variable, the loop calls the function by name instead of
    // copying a body, so the closure body found above is ignored in that case.
    String functionName = PhpArrayFilterCanBeConvertedToLoopInspection.canBeCalledAsLambda(arguments[0])
                          ? getFunctionName(arguments[0])
                          : null;
    String foreachBody = getForeachBody(trimmedBody, declaredArrayName, functionName, iteratedArray);
    if (foreachBody == null) return null;
    // For array_map(function($x) { return $x * 2; }, $items) with result name result, this yields
    // foreach($items as $key => $x){ followed by a newline and $result[$key] = $x * 2;}.
    String foreachText = String.format("foreach(%s as $key => %s){%s}", iteratedArray, valueText, foreachBody);
    return PhpPsiElementFactory.createFromText(project, ForeachStatement.class, foreachText);
  }

  /**
   * Maps a string callable such as 'strtoupper' to strtoupper and a variable such as $fn to its
   * own text $fn; anything else gives null.
   */
  public static String getFunctionName(PsiElement element) {
    if (element instanceof StringLiteralExpression) {
      return ((StringLiteralExpression)element).getContents();
    }
    if (element instanceof Variable) {
      return element.getText();
    }
    return null;
  }

  /**
   * A callable with exactly one reference is resolved to its declared function; otherwise the
   * element is searched for a function child, which is how an inline closure is found.
   */
  public static @Nullable Function resolveFunction(PsiElement element) {
    if (PhpArrayFilterCanBeConvertedToLoopInspection.canBeCalledAsLambda(element)) {
      PsiReference[] references = element.getReferences();
      if (references.length == 1) {
        return ObjectUtils.tryCast(references[0].resolve(), Function.class);
      }
    }
    return PhpPsiUtil.getChildByCondition(element, Function.INSTANCEOF);
  }

  @Contract("null, _, _, _ -> null")
  private static @Nullable String getForeachBody(@Nullable GroupStatement closureBody,
                                                 @NotNull String declaredArrayName,
                                                 @Nullable String functionName,
                                                 @NotNull String iteratedArray) {
    String extraCode;
    String expressionText;
    List<PsiElement> statements =
      closureBody != null ? ContainerUtil.filter(closureBody.getStatements(), Statement.INSTANCEOF) : Collections.emptyList();
    // With no callable name the value expression must come from the closure's last statement,
    // which has to be a return with an argument, or the whole conversion yields null.
    if (functionName == null) {
      // all statements but the trailing return are copied into the loop body
      extraCode = StreamEx.of(statements).limit(Math.max(0, statements.size() - 1)).map(PsiElement::getText).joining("\n");
      PhpReturn phpReturn = ObjectUtils.tryCast(ContainerUtil.getLastItem(statements), PhpReturn.class);
      PsiElement returnValue = phpReturn != null ? phpReturn.getArgument() : null;
      expressionText = returnValue != null ? returnValue.getText() : null;
    }
    else {
      extraCode = "";
      // With function name strtoupper and array $items this gives strtoupper($items[$key]).
      expressionText = String.format("%s(%s[$key])", functionName, iteratedArray);
    }
    // The assignment keeps the source key, so the result array has the same keys as the input, as
    // array_map does for a single array.
    return expressionText != null ? String.format("%s\n$%s[$key] = %s;", extraCode, declaredArrayName, expressionText) : null;
  }

  public static @Nls String getNameText() {
    return PhpBundle.message("quickfix.convert.arraymap.to.loop");
  }
}
