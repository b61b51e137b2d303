/*
 * Offers an editor action on an if statement whose condition chains logical operators, pulling the
 * operand under the caret out into its own condition. isAvailable flattens the condition into
 * operands, enables the action only when there are at least two and the caret lies in one, and
 * names the action after that operand. invoke finds the same operand again and, depending on
 * whether its direct parent joins with AND or OR, nests a new if inside the body or adds an
 * else-if branch. Both paths build the reduced condition on a copy of the if before the original
 * condition is overwritten.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.util.PhpTrimRendererVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opAND;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opOR;

public class PhpExtractConditionIntention extends BaseElementAtCaretIntentionAction {

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    If anIf = PhpPsiUtil.getParentByCondition(element, If.class::isInstance);
    BinaryExpression expression = anIf != null ? tryCast(anIf.getCondition(), BinaryExpression.class) : null;
    // A condition that is not a binary expression gives a null here, and getLogicalOperands turns
    // null into an empty list, so the action is unavailable.
    Collection<PhpExpression> operands = getLogicalOperands(expression, null);
    // A top-level non-logical binary such as $a > 1 yields an empty list, and a single operand
    // leaves nothing to extract, so both are rejected.
    if (operands.size() <= 1) {
      return false;
    }
    PhpExpression operand = findOperand(element, operands);
    if (operand == null) {
      return false;
    }
    setText(PhpBundle.message("intention.name.extract.if", PhpTrimRendererVisitor.getTrimmedText(operand, 100, 4)));
    return true;
  }

  /**
   * The nested holder defers creating the token set until the first access to it.
   */
  private static class Holder {
    private static final TokenSet SUPPORTED_LOGICAL_TOKENS = TokenSet.create(opAND, opOR);
  }

  @Nullable
  private static PhpExpression findOperand(@Nullable PsiElement element, PhpExpression expression) {
    return findOperand(element, getLogicalOperands(expression, null));
  }

  /**
   * Returns the first operand that contains the element or is the element itself, since the
   * ancestor check is not strict; null when the caret is outside every operand.
   */
  @Nullable
  private static PhpExpression findOperand(@Nullable PsiElement element, Collection<PhpExpression> operands) {
    if (element == null) {
      return null;
    }
    return ContainerUtil.<PhpExpression>find(
      operands,
      operand -> PsiTreeUtil.isAncestor(operand, element, false)
    );
  }

  @NotNull
  private static Collection<PhpExpression> getLogicalOperands(@Nullable PhpExpression expression, @Nullable IElementType parentTokenType) {
    BinaryExpression binaryExpression = tryCast(expression, BinaryExpression.class);
    if (binaryExpression == null) {
      List<PhpExpression> list = expression != null ? Collections.singletonList(expression) : Collections.emptyList();
      return list;
    }
    IElementType type = binaryExpression.getOperationType();
    // At the top level a non-logical binary yields nothing, but nested under a logical operator it
    // counts as one whole operand.
    if (!Holder.SUPPORTED_LOGICAL_TOKENS.contains(type)) {
      List<PhpExpression> list = parentTokenType == null ? Collections.emptyList() : Collections.singletonList(expression);
      return list;
    }
    // a conjunction nested in a disjunction is kept as a single operand
    if (type == opAND && parentTokenType == opOR) {
      List<PhpExpression> list = Collections.singletonList(expression);
      return list;
    }
    // Other cases are flattened left then right, so ($a && $b) && $c yields [$a, $b, $c] in source
    // order, while $a || $b && $c yields [$a, $b && $c].
    Collection<PhpExpression> expressions = new SmartList<>();
    expressions
      .addAll(getLogicalOperands(tryCast(binaryExpression.getLeftOperand(), PhpExpression.class), type));
    expressions.addAll(
      getLogicalOperands(tryCast(binaryExpression.getRightOperand(), PhpExpression.class), type));
    return expressions;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    If anIf = PhpPsiUtil.getParentByCondition(element, If.class::isInstance);
    PhpExpression expression = anIf != null ? tryCast(anIf.getCondition(), PhpExpression.class) : null;
    if (expression == null) {
      return;
    }
    PhpExpression operand = findOperand(element, expression);
    if (operand == null) {
      return;
    }
    // The operand's immediate parent decides the branch: in ($a && $b) && $c with the caret on $b
    // it is $a && $b, not the whole condition.
    BinaryExpression binaryExpression = tryCast(operand.getParent(), BinaryExpression.class);
    if (binaryExpression == null || !Holder.SUPPORTED_LOGICAL_TOKENS.contains(binaryExpression.getOperationType())) {
      return;
    }
    // Under AND, if ($a && $b) { X } with the caret on $a becomes if ($a) { if ($b) { X } }; under
    // OR, if ($a || $b) { X } becomes if ($a) { X } elseif ($b) { X }.
    if (binaryExpression.getOperationType() == opAND) {
      extractOperandFromConjunction(anIf, binaryExpression, operand);
    }
    else {
      extractOperandFromDisjunction(anIf, binaryExpression, operand);
    }
  }

  private static void extractOperandFromConjunction(@NotNull If anIf,
                                                    @NotNull BinaryExpression operandExpression,
                                                    @NotNull PhpExpression operand) {

    // The reduced copy must be built first because it locates its target through the original
    // condition, which the replace below overwrites.
    If ifWithoutOperandInCondition = createIfWithoutOperandInCondition(anIf, operandExpression, operand);

    PhpPsiElement condition = anIf.getCondition();
    Statement statement = anIf.getStatement();
    if (condition == null || statement == null) {
      return;
    }
    condition.replace(PhpPsiUtil.unparenthesize(operand));
    statement.replace(createInnerStatement(anIf.getProject(), ifWithoutOperandInCondition, statement));
  }

  /**
   * A braced body gets a braced inner if; otherwise the inner if becomes the body directly, so if
   * ($a && $b) foo(); becomes if ($a) if ($b) foo();.
   */
  private static PsiElement createInnerStatement(Project project, If ifWithoutOperandInCondition, Statement statement) {
    if (statement instanceof GroupStatement) {
      return PhpPsiElementFactory.createPhpPsiFromText(project, GroupStatementImpl.class,
                                                       "{" + ifWithoutOperandInCondition.getText() + "}"
      );
    }
    return ifWithoutOperandInCondition;
  }

  @NotNull
  private static If createIfWithoutOperandInCondition(@NotNull If anIf,
                                                      @NotNull BinaryExpression operandExpression,
                                                      @NotNull PhpExpression operand) {
    If copiedIf = (If)anIf.copy();
    PhpPsiElement condition = anIf.getCondition();
    assert condition != null;
    // The copy's offsets differ from the original's, so the matching binary expression is found by
    // its range relative to the condition start.
    TextRange operandExpressionRangeInsideCondition = getRangeInsideCondition(operandExpression, condition);

    PhpPsiElement copiedCondition = copiedIf.getCondition();
    assert copiedCondition != null;
    BinaryExpression operandExpressionCopy = findConditionBinaryExpression(copiedCondition)
      .stream().filter(expression -> getRangeInsideCondition(expression, copiedCondition).
        equals(operandExpressionRangeInsideCondition))
      .findFirst()
      .orElseThrow(() -> new IllegalStateException("Invalid condition: " + copiedCondition.getText()));

    // Takes the leaf at the operand's offset inside its parent and climbs to the flattened operand
    // of the copied expression that contains it.
    PhpExpression operandCopy = findOperand(
      operandExpressionCopy.findElementAt(operand.getStartOffsetInParent()),
      operandExpressionCopy
    );
    assert operandCopy != null;
    PsiElement oppositeOperandCopy =
      operandExpressionCopy.getLeftOperand() == operandCopy
      ? operandExpressionCopy.getRightOperand()
      : operandExpressionCopy.getLeftOperand();
    assert oppositeOperandCopy != null;

    // Swapping the parent binary for its other side drops the operand together with its operator,
    // e.g. ($a && $b) && $c with $b extracted becomes $a && $c.
    operandExpressionCopy.replace(PhpPsiUtil.unparenthesize(oppositeOperandCopy));
    return copiedIf;
  }

  @NotNull
  private static Collection<BinaryExpression> findConditionBinaryExpression(PhpPsiElement condition) {
    // The condition itself is appended so a match exists when the operand's parent is the whole
    // condition; the cast relies on isAvailable having required a binary condition.
    List<BinaryExpression> result = new ArrayList<>(PsiTreeUtil.findChildrenOfType(condition, BinaryExpression.class));
    result.add((BinaryExpression)condition);
    return result;
  }

  @NotNull
  private static TextRange getRangeInsideCondition(@NotNull BinaryExpression operandExpression, @NotNull PhpPsiElement condition) {
    // Example: a condition starting at offset 40 and an expression spanning 44..50 give the
    // relative range 4..10.
    TextRange range = operandExpression.getTextRange().shiftLeft(condition.getTextRange().getStartOffset());
    return range;
  }

  private static void extractOperandFromDisjunction(@NotNull If anIf,
                                                    @NotNull BinaryExpression binaryExpression,
                                                    @NotNull PhpExpression operand) {
    PhpPsiElement condition = anIf.getCondition();
    if (condition == null) {
      return;
    }
    // The else-if is built before the condition is replaced, for the same reason as in the
    // conjunction case.
    addElseIfBranch(anIf, createElseIfWithoutOperandInCondition(anIf, binaryExpression, operand));
    condition.replace(PhpPsiUtil.unparenthesize(operand));
  }

  private static void addElseIfBranch(@NotNull If anIf, @NotNull ElseIf elseIfWithoutOperandInCondition) {
    ElseIf[] elseIfBranches = anIf.getElseIfBranches();
    Else elseBranch = anIf.getElseBranch();

    // Inserting before any existing elseif or else places the new branch right after the if body,
    // so the remaining operand is tested immediately after the extracted one fails, as the
    // original || did.
    if (elseIfBranches.length > 0) {
      anIf.addBefore(elseIfWithoutOperandInCondition, elseIfBranches[0]);
    }
    else if (elseBranch != null) {
      anIf.addBefore(elseIfWithoutOperandInCondition, elseBranch);
    }
    else {
      anIf.add(elseIfWithoutOperandInCondition);
    }
  }

  @NotNull
  private static ElseIf createElseIfWithoutOperandInCondition(@NotNull If anIf,
                                                              @NotNull BinaryExpression operandExpression,
                                                              @NotNull PhpExpression operand) {
    If ifWithoutOperand = createIfWithoutOperandInCondition(anIf, operandExpression, operand);
    String textWithoutIfKeyword = getTextAfterFirstChild(ifWithoutOperand);

    // The copy's text without its first child is reparsed behind a dummy if so the parser yields
    // an ElseIf element; only the first else-if is taken, so elseif and else branches carried over
    // in the copy are left out.
    ElseIf ei = PhpPsiElementFactory.createPhpPsiFromText(anIf.getProject(), If.class, "if (true) {} elseif " + textWithoutIfKeyword)
      .getElseIfBranches()[0];
    return ei;
  }

  @NotNull
  public static String getTextAfterFirstChild(@NotNull PsiElement ifWithoutOperand) {
    // Cuts everything up to the end of the first child, e.g. if the first child spans 0..2 of "if
    // ($b) {}", the result is " ($b) {}".
    String s = ifWithoutOperand.getText()
      .substring(ifWithoutOperand.getFirstChild().getTextRangeInParent().getEndOffset());
    return s;
  }

  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  @Override
  public String getFamilyName() {
    // The family name stays fixed, while the displayed text set in isAvailable embeds the operand.
    String s = PhpBundle.message("extract.condition");
    return s;
  }
}
