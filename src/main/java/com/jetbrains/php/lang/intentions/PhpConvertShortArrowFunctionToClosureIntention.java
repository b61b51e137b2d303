/*
 * Turns a PHP short arrow function under the caret (`fn(...) => expr`) into a traditional closure.
 * `isAvailable` checks the platform and language-level gates, then requires the nearest enclosing
 * `Function` to be a closure in short-arrow form. `invoke` finds the same function and hands it to
 * `convertArrowFunctionToClosure`. That method collects the outer variables first, then swaps `fn`
 * for `function`, deletes the arrow, turns the body expression into a braced return statement, and
 * finally adds a use list if any outer variables were found.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpUndefinedVariableInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpConvertShortArrowFunctionToClosureIntention extends BaseElementAtCaretIntentionAction {
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;
    if (!PhpLanguageFeature.ARROW_FUNCTION_SYNTAX.isSupported(project)) return false;

    // Walks up from the caret element to the nearest `Function`, so the caret may sit anywhere
    // inside the arrow function, including its body.
    final Function function = PhpPsiUtil.getParentByCondition(element, false, Function.INSTANCEOF);
    return function != null && function.isClosure() && FunctionImpl.isShortArrowFunction(function);
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final Function function = PhpPsiUtil.getParentByCondition(element, false, Function.INSTANCEOF);
    convertArrowFunctionToClosure(project, function);
  }

  /**
   * Returns the converted closure, or null when the input is null or when the `fn` keyword, the
   * arrow token or the body expression is missing; each of these null returns happens before the
   * first tree edit, so a null result leaves the code untouched.
   */
  @Nullable
  public static Function convertArrowFunctionToClosure(@NotNull Project project, Function function) {
    if (function == null) return null;

    PsiElement kwFN = findNode(function, PhpTokenTypes.kwFN);
    if (kwFN == null) return null;

    PhpScopeHolder scope = PhpPsiUtil.getScopeHolder(function);
    // Variables are gathered while the tree is still in its original shape and are de-duplicated
    // by name, so `$b` used twice yields one use-list entry.
    Variable[] externalVariables = StreamEx.of(PsiTreeUtil.findChildrenOfType(function, Variable.class))
      .distinct(PhpNamedElement::getName)
      .filter(e -> shouldBeAddedToUseList(e, scope))
      .toArray(Variable.class);

    // `findNode` looks only at direct children, so an arrow inside a nested arrow function is not
    // picked up here.
    PsiElement opHash = findNode(function, PhpTokenTypes.opHASH_ARRAY);
    if (opHash == null) return null;

    PsiElement returnArgument = FunctionImpl.getShortArrowFunctionArgument(function);
    if (returnArgument == null) return null;

    // The `function` keyword token is taken from a parsed throwaway snippet and put in place of
    // `fn`.
    kwFN.replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.kwFUNCTION, "function () {}"));
    opHash.delete();

    // `replace` returns the inserted element, which is the return statement; its text reuses the
    // old expression, so `fn($a) => $a + $b` becomes `return $a + $b;`, and wrapping it in braces
    // gives the closure body.
    Statement returnStatement = (Statement)returnArgument.replace(PhpPsiElementFactory.createReturnStatement(project, returnArgument.getText()));
    returnStatement = PhpRefactoringUtil.wrapWithBraces(project, returnStatement);

    // A use clause is added only when the filter left at least one variable, e.g. `fn($a) => $a *
    // 2` gets none.
    if (externalVariables.length > 0) {
      PhpUndefinedVariableInspection.addUseListWithVariables(project, function, externalVariables);
    }

    // Climbing from the new return statement yields the rewritten closure itself.
    return PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
  }

  /**
   * A variable qualifies only if it has a non-empty name, the annotator allows it as a lexical
   * variable, and its name is not a parameter of the enclosing closures within `scope`.
   */
  private static boolean shouldBeAddedToUseList(@NotNull Variable e, PhpScopeHolder scope) {
    return StringUtil.isNotEmpty(e.getName()) &&
           PhpAnnotatorVisitor.canBeUsedAsLexicalVariable(e) &&
           !PhpControlFlowBuilder.getParentClosuresParameterNames(e, scope).contains(e.getName());
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("convert.the.arrow.function.to.a.traditional.closure");
  }

  @Nullable
  private static PsiElement findNode(PsiElement element, IElementType elementType) {
    ASTNode fnNode = element.getNode().findChildByType(elementType);
    return fnNode != null ? fnNode.getPsi() : null;
  }

  /**
   * The menu text is the same as the family name.
   */
  @Override
  public @NotNull String getText() {
    return getFamilyName();
  }
}
