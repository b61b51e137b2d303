/*
 * Rewrites a first-class callable such as `foo(...)` into an arrow function. It is offered only
 * when the project supports arrow function syntax. The callable is resolved to `Function` targets
 * to decide whether to forward `...$args` or pass nothing. Either the `...` token is deleted or
 * `$args` is inserted after it, and the edited call text becomes the arrow function body that
 * replaces the callable.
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
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpCallableFunction;

import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceFirstClassCallableWithArrowFunQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {

  public PhpReplaceFirstClassCallableWithArrowFunQuickFix(@NotNull PhpCallableFunction function) {
    super(function);
  }

  @Override
  public @NotNull
  String getText() {
    final String familyName = getFamilyName();
    return familyName;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // Delegates with a null editor; the base class passes the stored start element on to the
    // five-argument `invoke` below.
    invoke(project, null, file);
  }

  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("replace.with.arrow.function");
  }

  @Override
  public boolean isAvailable(@NotNull Project project,
                             @NotNull PsiFile file,
                             @Nullable Editor editor,
                             @NotNull PsiElement startElement,
                             @NotNull PsiElement endElement) {
    // Availability depends only on the project's language level, not on the element.
    return PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(project);
  }

  @Override
  public void invoke(@NotNull Project project,
                     @NotNull PsiFile file,
                     @Nullable Editor editor,
                     @NotNull PsiElement startElement,
                     @NotNull PsiElement endElement) {
    final PhpCallableFunction expression = ObjectUtils.tryCast(startElement, PhpCallableFunction.class);
    if (expression == null) return;
    // The `...` token is needed both to delete it and as the anchor for inserting `$args`; without
    // it nothing is changed.
    PsiElement first = PhpPsiUtil.getChildOfType(expression, PhpTokenTypes.opVARIADIC);
    if (first == null) return;

    ResolveResult[] resolveResults = expression.multiResolve(false);
    List<Function> functions = StreamEx.of(resolveResults)
      .map(ResolveResult::getElement)
      .select(Function.class)
      .toList();
    boolean hasParameters = ContainerUtil.exists(functions, f -> f.getParameters().length > 0);
    // Unlike the `new`-expression fix, this tests whether the list of `Function`s is empty rather
    // than whether the raw resolve results are empty. So a callable that resolves only to
    // non-function elements still forwards `...$args`.
    String args = functions.isEmpty() || hasParameters ? "...$args" : "";
    // Example: if `bar` takes no parameters, deleting `...` turns `bar(...)` into `bar()`, giving
    // `fn() => bar()`. If `foo` has a parameter, `foo(...)` becomes `foo(...$args)`, giving
    // `fn(...$args) => foo(...$args)`.
    if (args.isEmpty()) {
      first.delete();
    }
    else {
      expression.addAfter(PhpPsiElementFactory.createVariable(project, "args", true), first);
    }

    // The expression's text is read after the edit above, so the arrow body already holds the
    // changed call.
    String closureText = String.format("fn(%s) => %s", args, expression.getText());
    PsiElement closure = PhpPsiElementFactory.createFromText(project, PhpElementTypes.CLOSURE, closureText);
    expression.replace(closure);
  }
}
