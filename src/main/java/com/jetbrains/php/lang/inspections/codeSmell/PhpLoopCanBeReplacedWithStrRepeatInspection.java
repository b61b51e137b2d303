/*
 * Flags a for loop of the form for ($i = 0; $i < N; $i++) whose body is a single .= that appends a
 * value, and offers to rewrite it as one str_repeat call. The appended value must read neither the
 * counter nor the target and must have no possible side effect. isCountLoop checks the
 * initializer, condition and increment, and getConcatenatedVariableName checks the body. The quick
 * fix gets only the highlighted token, so it derives the counter name, limit text and body
 * expression from the loop again. If an earlier empty-string assignment to the target can go, it
 * deletes that assignment and emits a plain assignment. Otherwise it emits ".= str_repeat(...)".
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpLoopCanBeReplacedWithStrRepeatInspection extends PhpInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFor(For forStatement) {
        if (!isCountLoop(forStatement)) {
          return;
        }

        // The problem sits on the loop's first child; applyFix casts that child's parent back to a
        // For.
        if (getConcatenatedVariableName(forStatement) != null) {
          holder.registerProblem(forStatement.getFirstChild(),
                                 PhpBundle.message("inspection.message.for.loop.can.be.replaced.with.str.repeat"),
                                 PhpReplaceWithStrRepeatCallQuickFix.INSTANCE);
        }
      }
    };
  }

  @Nullable
  private static String getConcatenatedVariableName(@NotNull For forStatement) {
    // Only a self-assignment body can qualify, and getImpotentlyConcatenatedVariable further
    // requires it to be a .= operation.
    SelfAssignmentExpression singleExpression = getSingleExpression(forStatement, SelfAssignmentExpression.class);
    return singleExpression != null
           ? getImpotentlyConcatenatedVariable(getCountLoopVariableName(forStatement), singleExpression)
           : null;
  }

  /**
   * Unwraps a braced body to its only statement, then requires that statement to have exactly one
   * child of type C. For example, { $s .= "a"; } yields the SelfAssignmentExpression. Any other
   * shape yields null.
   */
  @Nullable
  public static <C> C getSingleExpression(@NotNull ControlStatement forStatement, Class<C> clazz) {
    final Statement statement = forStatement.getStatement();
    final PsiElement innerStatement = statement instanceof GroupStatement ? ((GroupStatement)statement).getOnlyStatement() : statement;
    return innerStatement instanceof Statement ? getOnlyItem(innerStatement.getChildren(), clazz) : null;
  }

  private static boolean isCountLoop(@NotNull For statement) {
    final String countVariableName = getCountLoopVariableName(statement);
    if (countVariableName == null) {
      return false;
    }

    final String limitText = getLimitText(statement, countVariableName);
    if (limitText == null) {
      return false;
    }

    // The loop must have exactly one repeated expression: a unary ++ on the counter. Forms such as
    // $i-- or $i += 1 fail here.
    UnaryExpression repeatedExpression = getOnlyItem(statement.getRepeatedExpressions(), UnaryExpression.class);
    if (repeatedExpression == null) return false;
    final PhpPsiElement value = repeatedExpression.getValue();
    return value instanceof Variable && PhpLangUtil.equalsVariableNames(value.getName(), countVariableName) &&
           PhpPsiUtil.isOfType(repeatedExpression.getOperation(), PhpTokenTypes.opINCREMENT);
  }

  /**
   * The initializer must be exactly one assignment of the number literal 0 to a plain variable.
   * The check is on the literal text, so a literal written as "00" does not match.
   */
  private static String getCountLoopVariableName(@NotNull For statement) {
    final AssignmentExpression assignmentExpression = getOnlyItem(statement.getInitialExpressions(), AssignmentExpression.class);
    if (assignmentExpression == null) {
      return null;
    }

    final Variable variable = ObjectUtils.tryCast(assignmentExpression.getVariable(), Variable.class);
    final PhpPsiElement value = assignmentExpression.getValue();
    if (variable != null && PhpPsiUtil.isOfType(value, PhpElementTypes.NUMBER) &&
        value.getText().equals("0")) {
      return variable.getName();
    }
    return null;
  }

  /**
   * Accepts only < or <= with the counter on the left, so $n > $i is not matched. A limit that may
   * have side effects is refused: the loop evaluates it on every pass, while str_repeat would
   * evaluate it once.
   */
  private static String getLimitText(@NotNull For statement, @NotNull String countVariableName) {
    final BinaryExpression condition = getOnlyItem(statement.getConditionalExpressions(), BinaryExpression.class);
    if (condition == null) {
      return null;
    }

    final IElementType type = condition.getOperationType();
    if (type == PhpTokenTypes.opLESS || type == PhpTokenTypes.opLESS_OR_EQUAL) {
      final PsiElement left = condition.getLeftOperand();
      if (left instanceof Variable && PhpLangUtil.equalsVariableNames(((Variable)left).getName(), countVariableName)) {
        final PsiElement right = condition.getRightOperand();
        if (PhpSideEffectDetector.canContainSideEffect(right)){
          return null;
        }
        String rightText = right != null ? right.getText() : null;
        if (rightText == null){
          return null;
        }
        // With <=, the loop runs one extra time: $i <= 5 runs 6 passes, giving the limit text "5 +
        // 1". A binary limit is parenthesized, as "+" binds tighter than a shift or a concatenation.
        return type == PhpTokenTypes.opLESS ? rightText : (right instanceof BinaryExpression ? "(" + rightText + ")" : rightText) + " + 1";
      }
    }
    return null;
  }

  @Nullable
  public static <T, C> C getOnlyItem(T[] values, Class<C> clazz) {
    // Yields null for an empty array, for more than one item, or for an item that is not of type
    // C.
    return values.length == 1 ? ObjectUtils.tryCast(values[0], clazz) : null;
  }

  /**
   * Returns the target of a .= only when the appended value reads neither the counter nor the
   * target itself. For example, $s .= $i appends a different string on each pass, and $s .= $s
   * doubles the string each pass, so neither equals repeating one fixed string.
   */
  private static String getImpotentlyConcatenatedVariable(@NotNull final String countLoopVariableName,
                                                          @NotNull final SelfAssignmentExpression singleExpression) {
    if (singleExpression.getOperationType() != PhpTokenTypes.opCONCAT_ASGN){
      return null;
    }
    final PhpPsiElement variable = singleExpression.getVariable();
    return variable instanceof Variable && !canContainSideEffect(singleExpression.getValue(), countLoopVariableName, variable.getName())
           ? variable.getName()
           : null;
  }

  /**
   * True when any variable inside the value is named like one of the given names, or when the
   * side-effect detector reports a possible side effect.
   */
  private static boolean canContainSideEffect(@Nullable PhpPsiElement value, final String... variableNames) {
    Collection<Variable> variables = PsiTreeUtil.findChildrenOfType(value, Variable.class);
    return ContainerUtil.exists(variables, variable -> isDependentVariable(variable.getName(), variableNames)) ||
           PhpSideEffectDetector.canContainSideEffect(value);
  }

  private static boolean isDependentVariable(@Nullable final String name, final String[] dependentVariableNames) {
    return ContainerUtil.exists(dependentVariableNames, dependentName -> PhpLangUtil.equalsVariableNames(name, dependentName));
  }

  private static class PhpReplaceWithStrRepeatCallQuickFix implements LocalQuickFix {
    /**
     * The fix holds no state, so one shared instance serves every problem.
     */
    static final LocalQuickFix INSTANCE = new PhpReplaceWithStrRepeatCallQuickFix();

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.str.repeat.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final For statement = (For)descriptor.getStartElement().getParent();
      // These checks repeat the inspection's own steps on the current tree; if the loop no longer
      // matches, the fix does nothing.
      final String countVariableName = getCountLoopVariableName(statement);
      if (countVariableName == null){
        return;
      }
      final String limitText = getLimitText(statement, countVariableName);
      if (limitText == null){
        return;
      }
      final SelfAssignmentExpression expression = getSingleExpression(statement, SelfAssignmentExpression.class);
      if (expression == null){
        return;
      }

      final PhpPsiElement variable = expression.getVariable();
      final PhpPsiElement value = expression.getValue();
      if (variable == null || value == null) return;

      PsiElement statementToReplace;
      final Ref<Boolean> leaveInitializer = new Ref<>(false);
      // Looks for an earlier assignment to the concatenated variable, and sets leaveInitializer
      // through the Ref.
      final AssignmentExpression assignment = PhpLoopCanBeReplacedWithImplodeInspection.getPrevAssignment(variable, expression, leaveInitializer);
      // Appending N copies to an empty string is just str_repeat. So $s = ''; for ($i = 0; $i <
      // $n; $i++) $s .= 'ab'; becomes $s = str_repeat('ab', $n); once the initializer is removed.
      if (!leaveInitializer.get() && assignment != null && PhpConcatenationWithEmptyStringCanBeInlinedInspection.isEmptyStringLiteral(assignment.getValue())){
        assignment.getParent().delete();
        // The factory returns the expression. Its parent is the statement that wraps it, so one
        // statement replaces the whole for loop.
        statementToReplace = PhpPsiElementFactory
                          .createPhpPsiFromText(project, AssignmentExpression.class, String.format("%s = str_repeat(%s, %s);", variable.getText(), value.getText(), limitText))
                          .getParent();
      } else {
        // When the initializer stays, or is not an empty string, the repeated text is appended to
        // the variable's existing value.
        statementToReplace = PhpPsiElementFactory
                          .createPhpPsiFromText(project, SelfAssignmentExpression.class, String.format("%s .= str_repeat(%s, %s);", variable.getText(), value.getText(), limitText))
                          .getParent();
      }
      statement.replace(statementToReplace);
    }
  }
}
