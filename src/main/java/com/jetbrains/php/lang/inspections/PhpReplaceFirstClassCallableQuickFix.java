/*
 * Rewrites a first-class callable such as foo(...) into a Closure::fromCallable call whose
 * argument is the same callable in string or array form. applyFix starts from the flagged ellipsis
 * and takes its parent callable. extractCallable then picks a form by shape: an array callable is
 * kept as written, a method becomes a two-element array, and a function becomes a quoted name or
 * its callee expression. Any step that cannot produce text leaves the code unchanged.
 */
package com.jetbrains.php.lang.inspections;

import com.google.common.collect.FluentIterable;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;
import com.jetbrains.php.lang.psi.elements.PhpCallableMethod;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;

import java.util.Arrays;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceFirstClassCallableQuickFix implements LocalQuickFix {
  /**
   * The fix keeps no state, so one shared instance serves every problem.
   */
  static final LocalQuickFix INSTANCE = new PhpReplaceFirstClassCallableQuickFix();

  @Override
  public @IntentionFamilyName @NotNull String getFamilyName() {
    return PhpBundle.message("intention.family.name.replace.with.closure.fromCallable");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement ellipsis = descriptor.getPsiElement();
    if (ellipsis == null) {
      return;
    }
    // Only an ellipsis directly inside a callable expression is handled; otherwise nothing
    // happens.
    final PhpCallableFunction callableFunction = ObjectUtils.tryCast(ellipsis.getParent(), PhpCallableFunction.class);
    if (callableFunction == null) {
      return;
    }

    final String callable = extractCallable(callableFunction);
    if (callable == null) {
      return;
    }

    // The trailing semicolon makes the text a complete statement, and the FunctionReference taken
    // from the parsed code replaces the whole callable expression.
    final PsiElement replacement = PhpPsiElementFactory.createPhpPsiFromText(
      project,
      FunctionReference.class,
      String.format("Closure::fromCallable(%s);", callable)
    );

    callableFunction.replace(replacement);
  }

  private static @Nullable String extractCallable(@NotNull PhpCallableFunction callableFunction) {
    final PsiElement firstChild = callableFunction.getFirstChild();

    // Array callables are checked before the method case, so [$obj, 'm'](...) keeps its array text
    // as written.
    if (firstChild instanceof ArrayCreationExpression) {
      return extractCallableFromArrayCreation((ArrayCreationExpression)firstChild);
    }

    if (callableFunction instanceof PhpCallableMethod) {
      return extractCallableFromMethod((PhpCallableMethod)callableFunction);
    }

    return extractCallableFromFunction(callableFunction);
  }

  private static @Nullable String extractCallableFromMethod(@NotNull PhpCallableMethod callableMethod) {
    final PhpExpression classRef = callableMethod.getClassReference();

    if (classRef == null) {
      return null;
    }

    String firstArg = classRef.getText();
    // A static call through a class name needs the class as a string, so Foo::bar(...) becomes
    // [Foo::class, 'bar'], while $obj->bar(...) becomes [$obj, 'bar'].
    if (classRef instanceof ClassReference && callableMethod.isStatic()) {
      firstArg += "::class";
    }

    String secondArg;
    // With no plain name, as in $obj->$name(...), the first expression child after the first child
    // is used unquoted, giving [$obj, $name]. If there is no such child, the fix gives up.
    if (StringUtil.isEmpty(callableMethod.getName())) {
      final Optional<PsiElement> expression = Arrays.stream(callableMethod.getChildren()).skip(1).filter(c -> c instanceof PhpExpression)
        .findFirst();
      if (expression.isEmpty()) {
        return null;
      }
      secondArg = expression.get().getText();
    }
    else {
      secondArg = "'" + callableMethod.getName() + "'";
    }

    return String.format("[%s, %s]", firstArg, secondArg);
  }

  private static @Nullable String extractCallableFromFunction(@NotNull PhpCallableFunction callableFunction) {
    // A named function is passed as a quoted string, so strlen(...) becomes 'strlen'.
    if (StringUtil.isNotEmpty(callableFunction.getName())) {
      return "'" + callableFunction.getName() + "'";
    }

    PsiElement firstChild = callableFunction.getFirstChild();
    // Otherwise the callee itself is used, unwrapped from its parentheses, so ($fn)(...) gives
    // $fn. A callee that is not a typed element yields null.
    if (firstChild instanceof ParenthesizedExpression) {
      firstChild = PhpPsiUtil.unparenthesize(firstChild);
    }
    if (firstChild instanceof PhpTypedElement) {
      return firstChild.getText();
    }

    return null;
  }

  private static @Nullable String extractCallableFromArrayCreation(@NotNull ArrayCreationExpression arrayCreationExpression) {
    // limit(3) is enough to tell exactly two elements apart from more. Anything else, such as [$a]
    // or [$a, 'b', 'c'], is not a callable pair and yields null.
    final FluentIterable<PhpPsiElement> elements = ArrayCreationExpressionImpl.children(arrayCreationExpression).limit(3);

    if (elements.size() != 2) {
      return null;
    }

    return arrayCreationExpression.getText();
  }
}
