/*
 * Reports calls to Closure::fromCallable whose single argument names a callable, and offers a
 * quick fix that rewrites the call in first-class callable syntax using the name text derived
 * here. The visitor first checks by resolution that the call targets \Closure.fromCallable. It
 * then requires exactly one argument that is an expression and asks getFunctionName for the text
 * to hand to the fix. A null name suppresses the report. The inspection runs only where the
 * project's language level supports first-class callables.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpReplaceCallableWithFirstClassCallableQuickFix;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpClosureCanBeConvertedToFirstClassCallableInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        if (!isClosureFromCallableMethod(reference)) return;
        String referenceName = reference.getName();
        if (referenceName == null) return;

        PsiElement firstParameter = reference.getParameter(0);
        // Calls with no argument or with more than one argument are skipped.
        if (firstParameter == null || reference.getParameters().length > 1) return;
        if (!(firstParameter instanceof PhpExpression)) return;

        String functionName = getFunctionName(firstParameter);
        // A null name means the argument has a shape the fix cannot express, so nothing is
        // reported.
        if (functionName == null) return;

        holder.registerProblem(reference, PhpBundle.message("inspection.closure.can.be.converted.to.first.class.callable"),
                               new PhpReplaceCallableWithFirstClassCallableQuickFix(functionName));
      }
    };
  }

  /**
   * Derives the callable text from three shapes of argument. For an array callable, the second
   * element is used: [$obj, 'run'] yields run, and a variable or concatenation may come back
   * wrapped in braces. A string literal yields its contents without quotes, so 'strlen' gives
   * strlen. Any other expression yields its source text, parenthesized when the quick fix asks for
   * it. Null is returned for arrays without exactly two elements, or whose second element is not a
   * variable, string literal or concatenation.
   */
  @Nullable
  private static String getFunctionName(@NotNull PsiElement parameter) {
    PsiElement functionNameElement = parameter;
    ArrayCreationExpression array = ObjectUtils.tryCast(parameter, ArrayCreationExpression.class);
    if (array != null) {
      // array callable: exactly two elements, the second one names the method
      List<PsiElement> firstChildren = ContainerUtil.map(ArrayCreationExpressionImpl.children(array).limit(3),
                                                         child -> child.getFirstPsiChild());
      if (firstChildren.size() != 2) return null;
      functionNameElement = firstChildren.get(1);
      if (!(functionNameElement instanceof Variable) && !(functionNameElement instanceof StringLiteralExpression) &&
          !(functionNameElement instanceof ConcatenationExpression)) {
        return null;
      }
      if (PhpReplaceCallableWithFirstClassCallableQuickFix.isNeedToWrapWithCurlyBraces(functionNameElement)) {
        // The braced text is returned at once and is never also parenthesized.
        return "{" + functionNameElement.getText() + "}";
      }
    }
    StringLiteralExpression stringLiteral = ObjectUtils.tryCast(functionNameElement, StringLiteralExpression.class);
    if (stringLiteral != null) {
      return stringLiteral.getContents();
    }
    // This branch handles both non-array arguments and array second elements that are variables or
    // concatenations not needing braces.
    String functionName = functionNameElement.getText();
    if (PhpReplaceCallableWithFirstClassCallableQuickFix.isNeedToParenthesize(functionNameElement)) {
      return "(" + functionName + ")";
    }
    return functionName;
  }

  /**
   * Resolution may give several candidates. The call qualifies only when there is at least one
   * candidate and every one is a Method whose FQN equals \Closure.fromCallable, ignoring case as
   * PHP names do. Unresolved calls are never reported.
   */
  private static boolean isClosureFromCallableMethod(@NotNull MethodReference reference) {
    ResolveResult[] resolveResults = reference.multiResolve(false);
    return resolveResults.length > 0 &&
           Arrays.stream(resolveResults)
             .map(r -> ObjectUtils.tryCast(r.getElement(), Method.class))
             .allMatch(m -> m != null && StringUtil.equalsIgnoreCase("\\Closure.fromCallable", m.getFQN()));
  }

  @Override
  protected boolean isLanguageLevelSupported(@NotNull Project project) {
    return PhpLanguageFeature.FIRST_CLASS_CALLABLE.isSupported(project);
  }
}
