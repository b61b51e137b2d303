/*
 * Reports PHP ternary expressions whose branches are boolean literals, or whose short form falls
 * back to a boolean literal, and offers fixes that rewrite them as the condition, its negation,
 * `true`, or a `||` / `&&` expression. The visitor classifies each ternary and hands it to
 * registerProblem or registerErrorReplaceWithBinary, which attach one of the two nested quick
 * fixes. explicitTypeCastNeeded decides whether a `(bool)` cast is needed. It skips the cast when
 * the ternary's value is used in a boolean context, either directly or through a variable whose
 * later reads are all boolean contexts, found by walking control-flow successors. Both fixes
 * insert heavily parenthesized text and then strip the parentheses that turn out to be
 * unnecessary.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpParenthesesPrecedenceAnalyzer;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.inspections.type.PhpExpressionAlwaysConstantEvaluator;
import com.jetbrains.php.lang.intentions.PhpNegateExpressionIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless apart from the ProblemsHolder captured by the visitor; the static helpers are shared
 * by the visitor and both quick fixes.
 */
public class PhpTernaryExpressionCanBeReplacedWithConditionInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpTernaryExpression(TernaryExpression expression) {
        final PhpPsiElement condition = expression.getCondition();
        if (condition == null) {
          return;
        }

        // Short ternaries `$c ?: $x` have no true variant and yield the condition's own value, so
        // they take a separate path.
        if (expression.isShort()) {
          handleShortExpression(expression, condition);
          return;
        }

        final PhpPsiElement trueVariant = expression.getTrueVariant();
        final PhpPsiElement falseVariant = expression.getFalseVariant();
        if (trueVariant == null || falseVariant == null) {
          return;
        }

        final boolean trueTrue = PhpLangUtil.isTrue(trueVariant);
        final boolean falseFalse = PhpLangUtil.isFalse(falseVariant);
        final boolean trueFalse = PhpLangUtil.isFalse(trueVariant);
        final boolean falseTrue = PhpLangUtil.isTrue(falseVariant);

        // `$c ? true : false` becomes `$c`, cast to bool when needed; `$c ? false : true` becomes
        // the negated condition.
        if (trueTrue && falseFalse) {
          registerProblem(expression, PhpPsiUtil.unparenthesize(condition), holder, false);
        }
        else if (trueFalse && falseTrue) {
          registerProblem(expression, PhpPsiUtil.unparenthesize(condition), holder, true);
        }
        else if (!explicitTypeCastNeeded(expression, trueVariant) && !explicitTypeCastNeeded(expression, falseVariant)) {
          // one of the variants is a boolean literal, so the ternary can become a logical binary expression
          if (trueFalse || falseFalse || trueTrue || falseTrue) {
            // Traced cases: `$c ? true : $x` gives `$c || $x`, `$c ? $x : false` gives `$c && $x`,
            // `$c ? false : $x` gives `!$c && $x`, and `$c ? $x : true` gives `!$c || $x`. The
            // literal branch picks the operator and whether the condition is negated, and the
            // other branch becomes the right operand.
            final String operationText = (trueTrue || falseTrue) ? " || " : " && ";
            // A null ternary is passed so that, when the condition is already `!$a`, the unwrapped
            // `$a` is emitted without a cast check.
            final String left = !(trueFalse || falseTrue) ? condition.getText() : createNegationText(null, condition);
            final String right = !(falseFalse || falseTrue) ? falseVariant.getText() : trueVariant.getText();
            registerErrorReplaceWithBinary(expression, operationText, left, right);
          }
        }
      }

      private void registerErrorReplaceWithBinary(TernaryExpression expression,
                                                  String operationText,
                                                  String left,
                                                  String right) {
        final String binaryExpressionText = left + operationText + right;
        // the quick fix inserts the fully parenthesized form and then removes unnecessary parentheses
        final String binaryExpressionTextWithParens = String.format("((%s) %s (%s))", left, operationText, right);
        holder.registerProblem(expression,
                               PhpBundle.message("inspection.message.can.be.replaced.with", binaryExpressionText),
                               new PhpReplaceWithBinaryExpressionQuickFix(binaryExpressionText, binaryExpressionTextWithParens));
      }

      private void handleShortExpression(TernaryExpression expression, @NotNull PhpPsiElement condition) {
        final PhpPsiElement falseVariant = expression.getFalseVariant();
        if (falseVariant == null) {
          return;
        }

        final boolean falseFalse = PhpLangUtil.isFalse(falseVariant);
        final boolean falseTrue = PhpLangUtil.isTrue(falseVariant);

        // Without an implicit boolean context, `$c ?: false` returns `$c` itself when it is
        // truthy. Reducing it to a boolean would change the value unless the condition is already
        // a non-variable boolean.
        if (explicitTypeCastNeeded(expression, condition) && !expressionIsImplicitlyCastedToBoolean(expression)) {
          return;
        }

        // 'condition ?: true' can be replaced with true;
        // the fix of 'Instanceof is always true' inspection is reused for this case
        if (falseFalse || falseTrue) {
          // `$c ?: false` is reported as reducible to the condition, and `$c ?: true` as always
          // true.
          if (falseFalse) {
            registerProblem(expression, PhpPsiUtil.unparenthesize(condition), holder, false);
          }
          else {
            holder.registerProblem(expression,
                                   PhpBundle.message("inspection.message.can.be.replaced.with", "true"),
                                   PhpInstanceofIsAlwaysTrueInspection.getFixInternal(PhpExpressionAlwaysConstantEvaluator.ConstantValue.TRUE, expression));
          }
        }

        // This runs regardless of the branch above, so a short ternary with a boolean literal
        // fallback can receive both problems.
        if (!explicitTypeCastNeeded(expression, falseVariant)) {
          registerErrorReplaceWithBinary(expression, " || ", condition.getText(), falseVariant.getText());
        }
      }
    };
  }

  // Check usages of implicitly casted variable assigned to expression in case like this:
  // expression -> Variable assignment -> Variable usage in 'if' statement -> implicit cast
  // ```
  // if (($a = b == c ? 1 : 0) && $a) 
  //     echo "test";
  // ```
  private static boolean expressionIsImplicitlyCastedToBoolean(@NotNull TernaryExpression ternaryExpression) {
    // Only a ternary that is the right-hand side of an assignment to a plain variable is judged by
    // that variable's reads. In that case the direct-context check below is not consulted.
    final PsiElement parent = ternaryExpression.getParent();
    if (parent instanceof AssignmentExpression && ((AssignmentExpression)parent).getValue() == ternaryExpression) {
      final PhpPsiElement variable = ((AssignmentExpression)parent).getVariable();
      if (variable instanceof Variable) {
        return allUsagesOfVariableIsImplicitlyCastedToBoolean((Variable)variable);
      }
    }

    return expressionIsImplicitlyCastedToBooleanImpl(ternaryExpression);
  }

  private static boolean allUsagesOfVariableIsImplicitlyCastedToBoolean(Variable variable) {
    // Ref holders let the anonymous processor record results; the answer needs at least one
    // boolean-context read and no other read.
    final Ref<Boolean> usageIsImplicitlyCasted = new Ref<>(false);
    final Ref<Boolean> usageIsNotImplicitlyCasted = new Ref<>(false);

    // The walk starts from the access instruction of the assigned variable, so only reads
    // reachable after the assignment are seen.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (instruction != null) {
      PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          if (PhpLangUtil.equalsVariableNames(variable.getName(), instruction.getVariableName())) {
            final PhpAccessInstruction.Access access = instruction.getAccess();
            // A write to the same name ends interest in this value, because later reads would see
            // the new value, not the ternary's result.
            if (access.isWrite() || access.isWriteRef()) {
              return false;
            }
            
            if (expressionIsImplicitlyCastedToBooleanImpl(instruction.getAnchor())) {
              usageIsImplicitlyCasted.set(true);
            }
            else {
              usageIsNotImplicitlyCasted.set(true);
              // A single read outside a boolean context decides the answer, so there is no need to
              // continue.
              return false;
            }
          }
          return super.processAccessVariableInstruction(instruction);
        }
      });
    }
    
    // With zero reads both flags stay false and the result is false, so an unused assignment does
    // not count as a boolean use.
    return usageIsImplicitlyCasted.get() && !usageIsNotImplicitlyCasted.get();
  }

  private static boolean expressionIsImplicitlyCastedToBooleanImpl(@NotNull PsiElement ternaryExpression) {
    // Surrounding parentheses are skipped first, so `if ((($a ?: 0)))` is still recognised as a
    // condition.
    PsiElement expression = skipParentParenthesis(ternaryExpression);
    PsiElement parent = expression.getParent();

    // Case labels and foreach statements are rejected before the ControlStatement test below.
    if (parent instanceof PhpCase || parent instanceof ForeachStatement) {
      return false;
    }
    else if (parent instanceof ControlStatement && (((ControlStatement)parent).getCondition() == expression)) {
      return true;
    }
    else if (parent instanceof BinaryExpression && PhpTokenTypes.tsLOGICAL_OPS.contains(((BinaryExpression)parent).getOperationType())) {
      // Either operand of a logical operator is cast to boolean by PHP, so both sides qualify.
      return ((BinaryExpression)parent).getLeftOperand() == expression || ((BinaryExpression)parent).getRightOperand() == expression;
    }
    return false;
  }

  @NotNull
  public static PsiElement skipParentParenthesis(@NotNull PsiElement expression) {
    // Climbs to the outermost enclosing ParenthesizedExpression; for `(($t))` it returns the outer
    // pair, and with no parentheses it returns the argument itself.
    PsiElement parent = expression.getParent();
    while (parent instanceof ParenthesizedExpression) {
      expression = parent;
      parent = expression.getParent();
    }
    return expression;
  }

  private static void registerProblem(TernaryExpression expression, final PsiElement condition, @NotNull final ProblemsHolder holder,
                                      boolean inverse) {
    // A null text, which comes from a missing condition, suppresses the problem entirely.
    final String text = getTextToReplace(expression, condition, inverse);
    if (text == null) return;

    holder.registerProblem(expression,
                           PhpBundle.message("ternary.condition.can.be.replaced.with.condition.expression", text),
                           new PhpReplaceTernaryExpressionWithConditionQuickFix(expression, inverse));
  }

  @Nullable
  private static String getTextToReplace(@Nullable TernaryExpression expression, @Nullable PsiElement condition, boolean inverse) {
    if (condition == null) return null;

    // Inverse produces the negated text, otherwise the condition text, prefixed with `(bool)` when
    // the context requires a cast.
    if (inverse) {
      return createNegationText(expression, condition);
    }
    else {
      return explicitTypeCastNeeded(expression, condition) ? "(bool)" + condition.getText() : condition.getText();
    }
  }

  private static String createNegationText(@Nullable TernaryExpression expression, @NotNull PsiElement condition) {
    // Double negation is avoided: for condition `!$a` the inverse is `$a`, itself checked for a
    // needed cast.
    if (isNegation(condition)) {
      return getTextToReplace(expression, ((UnaryExpression)condition).getValue(), false);
    }
    // When the analyser ranks the condition above unary `!`, the `!` is prefixed directly, as in
    // `!$a`; otherwise the condition is wrapped, as in `!($a && $b)`.
    return PhpParenthesesPrecedenceAnalyzer.getPrecedence(condition) > PhpParenthesesPrecedenceAnalyzer
      .getUnaryOperationPrecedence(PhpTokenTypes.opNOT)
             ? "!" + condition.getText()
             : "!(" + condition.getText() + ")";
  }

  private static boolean explicitTypeCastNeeded(TernaryExpression expression, PsiElement condition) {
    // A missing ternary or condition means no cast; getTextToReplace relies on this when called
    // with a null ternary.
    if (condition == null || expression == null) {
      return false;
    }

    if (expressionIsImplicitlyCastedToBoolean(expression)) {
      return false;
    }

    // Type inference resolves the condition's global type; any result that is not purely boolean
    // requires a cast.
    PhpType type = new PhpType().add(condition);
    if (!type.global(condition.getProject()).isBoolean()) {
      return true;
    }

    // variables and field references get an explicit cast even when their type is inferred as boolean
    condition = PhpPsiUtil.unparenthesize(condition);
    // Variables and field references are still cast even when inferred as boolean.
    return condition instanceof Variable || condition instanceof FieldReference;
  }

  private static boolean isNegation(PsiElement condition) {
    return condition instanceof UnaryExpression && PhpPsiUtil.isOfType(((UnaryExpression)condition).getOperation(), PhpTokenTypes.opNOT);
  }

  /**
   * Applies registerProblem's rewrite: the ternary, plus any parentheses around it, is replaced by
   * its condition or the negation of it.
   */
  private static final class PhpReplaceTernaryExpressionWithConditionQuickFix extends LocalQuickFixOnPsiElement {
    private final boolean myInverse;

    private PhpReplaceTernaryExpressionWithConditionQuickFix(PhpPsiElement condition, boolean inverse) {
      // The element stored here is the ternary expression passed by registerProblem, despite the
      // parameter name.
      super(condition);
      myInverse = inverse;
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getText() {
      final TernaryExpression element = ObjectUtils.tryCast(getStartElement(), TernaryExpression.class);
      final PsiElement condition = element != null ? PhpPsiUtil.unparenthesize(element.getCondition()) : null;
      // If the stored element is gone or no longer a ternary, the label falls back to the generic
      // word "condition".
      return PhpBundle.message("php.replace.with", condition != null ? getTextToReplace(element, condition, myInverse) : "condition");
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      final TernaryExpression ternaryExpression = ObjectUtils.tryCast(startElement, TernaryExpression.class);
      if (ternaryExpression == null) {
        return;
      }

      final PsiElement condition = getConditionToReplace(project, ternaryExpression);
      if (condition == null) {
        return;
      }

      // The cast decision is made against the ternary while it is still in the tree, since its
      // surrounding context is lost once it is replaced. Replacing the outermost parentheses keeps
      // a stray pair from being left behind.
      final PsiElement replacedCondition =
        skipParentParenthesis(startElement).replace(castToBooleanIfNeeded(ternaryExpression, condition));

      unwrapIfNecessary(replacedCondition);
    }

    @Nullable
    private PsiElement getConditionToReplace(@NotNull Project project, TernaryExpression ternaryExpression) {
      final PhpPsiElement condition = ternaryExpression.getCondition();

      // The condition is not unparenthesized here, so only a bare `!x` takes the shortcut.
      if (myInverse && condition != null) {
        if (isNegation(condition)) {
          return ((UnaryExpression)condition).getValue();
        }
        else {
          UnaryExpression notExpression =
            PhpPsiElementFactory.createPhpPsiFromText(project, UnaryExpression.class, "!(" + condition.getText() + ")");
          return unwrapValue(notExpression);
        }
      }
      return condition;
    }

    @NotNull
    private static PsiElement unwrapIfNecessary(@NotNull PsiElement replacedCondition) {
      // This loops because conditions may be nested in several redundant pairs of parentheses; it
      // stops at the first pair that is still needed.
      while (replacedCondition instanceof ParenthesizedExpression && PhpUnnecessaryParenthesesInspection
        .isParensUnnecessary((ParenthesizedExpression)replacedCondition)) {
        replacedCondition = replacedCondition.replace(((ParenthesizedExpression)replacedCondition).extract());
      }
      return replacedCondition;
    }

    private static PsiElement castToBooleanIfNeeded(TernaryExpression ternaryExpression, PsiElement condition) {
      if (!explicitTypeCastNeeded(ternaryExpression, condition)) {
        return condition;
      }

      final UnaryExpression unaryExpression = PhpPsiElementFactory.createPhpPsiFromText(
        condition.getProject(),
        UnaryExpression.class,
        String.format("(bool)(%s)", condition.getText())
      );
      return unwrapValue(unaryExpression);
    }

    private static PsiElement unwrapValue(UnaryExpression unaryExpression) {
      final ParenthesizedExpression value = (ParenthesizedExpression)unaryExpression.getValue();
      // After unnecessary parentheses are stripped from the operand, its parent is the enclosing
      // unary expression, which is what callers insert.
      return unwrapIfNecessary(value).getParent();
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.simplify.ternary.expression");
    }
  }

  /**
   * Inserts the parenthesized text built in registerErrorReplaceWithBinary and then removes the
   * redundant parentheses at three levels.
   */
  private static class PhpReplaceWithBinaryExpressionQuickFix implements LocalQuickFix {
    private final String myText;
    private final String myBinaryExpressionTextWithParens;

    private PhpReplaceWithBinaryExpressionQuickFix(String text, String binaryExpressionTextWithParens) {
      myText = text;
      myBinaryExpressionTextWithParens = binaryExpressionTextWithParens;
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.simplify.ternary.expression");
    }

    @NotNull
    @Override
    public String getName() {
      return PhpBundle.message("php.replace.with", myText);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The ternary itself is replaced, not any parentheses around it, so an enclosing pair stays
      // in place.
      final PsiElement replacedParenthesizedBinaryExpression =
        descriptor.getStartElement()
                  .replace(PhpPsiElementFactory.createPhpPsiFromText(project,
                                                                     ParenthesizedExpression.class,
                                                                     myBinaryExpressionTextWithParens));
      final PsiElement unwrapped = PhpNegateExpressionIntention.unwrapIfNecessary(replacedParenthesizedBinaryExpression);

      // If the outer parentheses had to stay, the binary expression is taken from inside them.
      final BinaryExpression binaryExpression =
        unwrapped instanceof BinaryExpression
        ? (BinaryExpression)unwrapped
        : (BinaryExpression)((ParenthesizedExpression)unwrapped).getArgument();

      // Each operand is unwrapped separately, so for example `(($c) || ($x))` ends as `$c || $x`
      // when the analyser deems every pair unnecessary.
      PhpNegateExpressionIntention.unwrapIfNecessary(binaryExpression.getLeftOperand());
      PhpNegateExpressionIntention.unwrapIfNecessary(binaryExpression.getRightOperand());
    }
  }
}
