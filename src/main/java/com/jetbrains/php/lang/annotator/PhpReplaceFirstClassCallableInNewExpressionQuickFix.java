/*
 * Replaces a `new` expression with a closure that builds the same class. The closure is an arrow
 * function when the project supports that syntax and an anonymous function otherwise. The class
 * reference is resolved to constructor methods to decide between forwarding variadic `...$args`
 * and passing nothing. The syntax choice is made once, in the constructor, and both the label and
 * the generated code read it.
 */
package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceFirstClassCallableInNewExpressionQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Set once at construction, so `getFamilyName` and `invoke` agree on the closure style for the
   * lifetime of this fix.
   */
  private final boolean myIsArrowFunctionSupported;

  public PhpReplaceFirstClassCallableInNewExpressionQuickFix(@NotNull NewExpression expression) {
    super(expression);
    myIsArrowFunctionSupported = PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(expression.getProject());
  }

  @Override
  public @NotNull
  String getText() {
    final String familyName = getFamilyName();
    return familyName;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    // Delegates with a null editor; the base class passes the stored start element on to the
    // five-argument `invoke` below.
    invoke(project, null, file);
  }

  @Override
  public @NotNull String getFamilyName() {
    return myIsArrowFunctionSupported ? PhpBundle.message("replace.with.arrow.function") : PhpBundle.message("replace.with.anonymous.function");
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @Nullable Editor editor,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    final NewExpression expression = ObjectUtils.tryCast(startElement, NewExpression.class);
    // Requires a class reference, which `invoke` needs for the class name in the template.
    return expression != null && expression.getClassReference() != null;
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    final NewExpression expression = ObjectUtils.tryCast(startElement, NewExpression.class);
    if (expression == null) return;
    ClassReference reference = expression.getClassReference();
    if (reference == null) return;

    // Each template has three slots: parameter list, class name and argument list. `args` fills
    // both the first and the third.
    String template = myIsArrowFunctionSupported ? "fn(%s) => new %s(%s)" : "function(%s) { return new %s(%s); }";

    // Only `Method` results are kept as constructors; other resolve targets are dropped.
    ResolveResult[] resolveResults = reference.multiResolve(false);
    List<Method> constructors = StreamEx.of(resolveResults)
      .map(ResolveResult::getElement)
      .select(Method.class)
      .toList();
    boolean hasConstructorWithParameters = ContainerUtil.exists(constructors, m -> m.getParameters().length > 0);
    // Variadic forwarding is used when nothing resolves or when any constructor has parameters.
    // Example: for `Foo` whose constructor takes `$a`, the arrow template gives `fn(...$args) =>
    // new Foo(...$args)`. If the results resolve only to parameterless methods, or contain no
    // `Method` at all, the output is `fn() => new Foo()`.
    String args = resolveResults.length == 0 || hasConstructorWithParameters ? "...$args" : "";
    // Only `reference.getName()` goes into the text, so the closure uses the name as returned
    // there.
    PsiElement closure = PhpPsiElementFactory.createFromText(project, PhpElementTypes.CLOSURE,
                                                             String.format(template, args, reference.getName(), args));
    // The whole `new` expression is swapped for the parsed closure.
    expression.replace(closure);
  }
}
