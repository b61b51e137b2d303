/*
 * Supplies PHP-specific expression evaluation to the debugger: it picks the source range to
 * evaluate under the caret, avoiding side effects when asked, and hands each expression to a
 * subclass as an assignment into a per-call slot of an IDE_EVAL_CACHE array. `evaluate` first
 * rewrites the user's expression through PhpSafeExpressionBuilder, while `evaluateCodeFragment`
 * sends its text as is. Both go through `_evaluateExpression`, which makes a fresh UUID key and
 * passes the subclass both the assignment to run and the slot name to read the value back.
 * `canCauseSideEffects` is a static PSI visitor check that range selection relies on and that
 * other code can call.
 */
package com.jetbrains.php.debug.common;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;
import com.intellij.xdebugger.frame.XValue;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.debug.PhpProjectDebugConfiguration;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExit;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpEvaluator extends XDebuggerEvaluator {
  private static final Logger LOG = Logger.getInstance(PhpEvaluator.class);

  public static final String IDE_EVAL_ERR = "IDE_EVAL_ERR";
  /**
   * Accepts any PHP expression except a class reference, so that `findExpressionAtCaret` moves up
   * past a bare class name to an enclosing expression instead of offering the name itself.
   */
  public static final Condition<PsiElement> EXPRESSION_CONDITION = element -> element instanceof PhpExpression && !(element instanceof ClassReference);

  @NotNull private final Project myProject;
  /**
   * Fallback context for importing use statements when `evaluate` is called without a position;
   * may be null, in which case no context is set.
   */
  @Nullable private final XSourcePosition myDefaultPosition;

  protected PhpEvaluator(@NotNull Project project, @Nullable XSourcePosition defaultPosition) {
    myProject = project;
    myDefaultPosition = defaultPosition;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  public final TextRange getExpressionRangeAtOffset(final Project project, final Document document, final int offset, final boolean sideEffectsAllowed) {
    PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
    TextRange result = null;

    if (file != null) {
      PhpExpression expr = findExpressionAtCaret(file, offset);

      if (expr != null) {
        PsiElement expressionToEvaluate = getExpressionToEvaluate(expr);
        if (!sideEffectsAllowed && canCauseSideEffects(expressionToEvaluate)) {
          if (expr != expressionToEvaluate && !canCauseSideEffects(expr)) {
            return expr.getTextRange();
          }
          return null;
        }

        result = expressionToEvaluate.getTextRange();
      }
      else {
        // Parameter declarations are not PhpExpressions, so this is the only way hovering a
        // parameter name yields a range.
        final Parameter param = PsiTreeUtil.findElementOfClassAtOffset(file, offset, Parameter.class, false);
        if (param != null) {
          ASTNode node = param.getNameNode();

          result = node != null? node.getTextRange() : null;
        }
      }
    }

    return result;
  }

  /**
   * Takes the innermost PhpExpression covering the offset, then the nearest element from there
   * upward that meets EXPRESSION_CONDITION; null when the offset is in no expression.
   */
  @Nullable
  private static PhpExpression findExpressionAtCaret(
    @NotNull final PsiFile file, final int offset
  ) {

    PhpExpression element = PsiTreeUtil.findElementOfClassAtOffset(file, offset, PhpExpression.class, false);

    if (element != null) {
      element = PhpPsiUtil.getParentByCondition(element, false, EXPRESSION_CONDITION);

      return element;
    }

    return null;
  }

  public boolean isCodeFragmentEvaluationSupported() {
    return false;
  }

  /**
   * Runs the fragment without the safe-expression rewrite and with no source position, reading the
   * result through `$GLOBALS`. Only a PhpNavigatableValue result is expanded into the processor;
   * any other value is reported to it as an evaluation failure, and callback errors are passed
   * straight to `processor.error`.
   */
  public void evaluateCodeFragment(@NotNull String codeFragment, @NotNull final PhpEvaluationResultProcessor processor) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("evaluate: " + codeFragment);
    }

    _evaluateExpression(codeFragment, new XEvaluationCallback() {
      @Override
      public void evaluated(@NotNull XValue result) {
        if (result instanceof PhpNavigatableValue) {
          ((PhpNavigatableValue)result).processFullValue(processor);
        }
        else {
          errorOccurred(PhpBundle.message("debug.expression.evaluation.fail"));
        }
      }

      @Override
      public void errorOccurred(@NotNull String errorMessage) {
        processor.error(errorMessage);
      }
    }, null, true);
  }

  @Override
  public final void evaluate(@NotNull String expression, @NotNull XEvaluationCallback callback, @Nullable XSourcePosition expressionPosition) {
    PhpProjectDebugConfiguration.State state = PhpProjectDebugConfiguration.getInstance(myProject).getState();
    assert state != null;

    PhpSafeExpressionBuilder builder = new PhpSafeExpressionBuilder(myProject, expression);
    builder.setSafeEvaluation(expressionPosition != null && state.isSafeEvaluationMode());
    builder.setContext(state.isImportUseStatementsFromContext() ? (expressionPosition != null) ? expressionPosition : myDefaultPosition : null);

    String expressionToEvaluate = builder.build();

    if (LOG.isDebugEnabled()) {
      LOG.debug("evaluate: " + expression + "-> " + expressionToEvaluate);
    }

    _evaluateExpression(expressionToEvaluate, callback, expressionPosition, false);
  }

  /**
   * Example: with UUID `u` and expression `$x+1`, the subclass is asked to run
   * `$GLOBALS['IDE_EVAL_CACHE']['u']=$x+1` and gets `$IDE_EVAL_CACHE['u']` as the slot to read, or
   * `$GLOBALS['IDE_EVAL_CACHE']['u']` when the globals flag is set. A random key per call keeps
   * separate evaluations in separate slots.
   */
  private void _evaluateExpression(
    @NotNull final String expression, @NotNull final XEvaluationCallback callback, @Nullable final XSourcePosition sourcePosition,
    final boolean accessIdeCacheViaGlobals
  ) {
    // store evaluation result to global variable, use it in value resolver
    final String uuid = UUID.randomUUID().toString();
    final String evalResult = getEvalCacheVariable("$GLOBALS['IDE_EVAL_CACHE']", uuid);
    final String cacheVariable = accessIdeCacheViaGlobals ? evalResult : getEvalCacheVariable("$IDE_EVAL_CACHE", uuid);

    evaluateExpression(evalResult + "=" + expression, expression, cacheVariable, callback, sourcePosition);
  }

  /**
   * Implemented per debugger engine: `expression` is the cache assignment to execute,
   * `originalExpression` the text before wrapping, and `variable` the cache slot holding the
   * result; outcomes must be reported through `callback`.
   */
  protected abstract void evaluateExpression(
    @NotNull @NlsSafe final String expression,
    @NotNull final String originalExpression, 
    @NotNull final String variable,
    @NotNull final XEvaluationCallback callback,
    @Nullable final XSourcePosition expressionPosition);

  /**
   * Walks the element's PSI subtree and flags it on any object creation, method or function call,
   * field reference, exit, plain, compound or multiple assignment, or increment/decrement. Once
   * set the flag is never cleared, so one such node anywhere makes the answer true.
   */
  public static boolean canCauseSideEffects(@NotNull PsiElement expression) {
    final Ref<Boolean> canCauseSideEffectsRef = new Ref<>(false);

    expression.accept(new PhpRecursiveElementVisitor() {
      @Override
      public void visitPhpNewExpression(NewExpression expression) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpMethodReference(MethodReference reference) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpFunctionCall(FunctionReference reference) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpExit(PhpExit exitExpression) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpAssignmentExpression(AssignmentExpression assignmentExpression) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
        canCauseSideEffectsRef.set(true);
      }

      @Override
      public void visitPhpUnaryExpression(UnaryExpression expr) {
        if (PhpCodeInsightUtil.isIncrementOrDecrementExpression(expr)) {
          canCauseSideEffectsRef.set(true);
        }
      }
    });

    return canCauseSideEffectsRef.get();
  }

  /**
   * Plain string literals and array indexes defer to the enclosing PhpExpression, recursively,
   * while interpolated strings (those with PSI children) evaluate themselves. Parentheses are
   * stripped one level: `($a + $b)` yields `$a + $b`, but `(($a))` yields `($a)`. A variable
   * yields its VARIABLE token rather than the expression, which is why the return type is
   * PsiElement.
   */
  @NotNull
  private static PsiElement getExpressionToEvaluate(@NotNull PhpExpression expression) {
    if (expression instanceof StringLiteralExpression) {
      // within strings, only aggregates are valid
      if (expression.getFirstPsiChild() != null) {
        return expression;
      } else {
        PsiElement p = PsiTreeUtil.getParentOfType(expression, PhpExpression.class);
        if (p != null) {
          return getExpressionToEvaluate((PhpExpression) p);
        }
        return expression;
      }
    }

    if (expression instanceof ParenthesizedExpression) {
      PhpPsiElement ue = ((ParenthesizedExpression)expression).unparenthesize();
      if (ue instanceof PhpExpression) {
        return ue;
      }
    } else if (expression instanceof ArrayIndex) {
      PsiElement p = PsiTreeUtil.getParentOfType(expression, PhpExpression.class);
      if (p != null) {
        return getExpressionToEvaluate((PhpExpression) p);
      }
    }

    if (expression instanceof Variable) {
      PsiElement var = PhpPsiUtil.getChildOfType(expression, PhpTokenTypes.VARIABLE);
      if (var != null) return var;
    }

    return expression;
  }

  @NotNull
  private static String getEvalCacheVariable(@NlsSafe String evaluationResult, @NotNull String uuid) {
    // Example: `$IDE_EVAL_CACHE` and `u` give `$IDE_EVAL_CACHE['u']`.
    return evaluationResult + "['" + uuid + "']";
  }
}
