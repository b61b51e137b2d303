package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.SmartList;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceIfWithSwitchIntention extends PsiElementBaseIntentionAction {

  /**
   * Represents a branch of code (if/else if/elsif/else/case/default)
   */
  public interface ControlStatementBranch {
    /**
     * The only body element of the branch
     */
    @Nullable
    PsiElement getOnlyBodyStatement();

    @NotNull
    List<String> getValues();

    boolean isDefault();
  }

  public static class IfStatementBranch implements ControlStatementBranch {

    private final List<String> labels = new ArrayList<>();
    private Statement statement;
    private boolean isElse;

    public void addLabel(String label) {
      labels.add(label);
    }

    public void setStatement(Statement statement) {
      this.statement = statement;
    }

    public Statement getStatement() {
      return statement;
    }

    /**
     * The only body element of the branch
     */
    @Override
    @Nullable
    public PsiElement getOnlyBodyStatement() {
      return statement instanceof GroupStatement ? ((GroupStatement)statement).getOnlyStatement() : statement;
    }

    @Override
    public List<String> getValues() {
      // This is a read-only view; labels are added only through addLabel.
      return Collections.unmodifiableList(labels);
    }

    @Override
    public boolean isDefault() {
      return isElse;
    }

    public void setElse() {
      isElse = true;
    }
  }

  @Nls
  @IntentionName
  public static final String TEXT = PhpBundle.message("replace.if.with.switch");

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) return false;
    if (!PhpPsiUtil.isOfType(element, PhpTokenTypes.kwIF)) return false;
    final PsiElement parent = element.getParent();
    if (!(parent instanceof If)) return false;

    // Availability checks only the if at the caret and its own branches. Sibling ifs are merged
    // only when the intention is invoked.
    return getConditionExpression((If)parent, PhpTokenTypes.opEQUAL, false) != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    final If ifStatement = (If)element.getParent();
    assert ifStatement != null;
    final PsiElement caseExpression = getConditionExpression(ifStatement, PhpTokenTypes.opEQUAL, true);
    assert caseExpression != null;

    List<IfStatementBranch> branches = new ArrayList<>();
    List<If> ifStatementsToDelete = new SmartList<>();
    collectBranches(ifStatement, caseExpression, branches, ifStatementsToDelete, PhpTokenTypes.opEQUAL);

    updateIfStatement(project, ifStatement, caseExpression, branches);

    // The merged sibling ifs are removed because their bodies have already been written into the
    // switch and reappear as cases of it.
    for (If ifStatementToDelete : ifStatementsToDelete) {
      ifStatementToDelete.delete();
    }
  }

  /**
   * Determines a common expression which is compared with a particular value in an if statement (e.g. $var == 1)
   * or if statement and its sibling if statements (e.g. $var == 1 or $var == 2 or $var == 3 if they are all separate statements).
   *
   * @param ifStatement         the first if statement in a sequence of if statements
   * @param allowedEqualityOperator reference equality operators for comparing the dispatcher expression with the expected value
   * @param checkSiblingIfs     check all the following sibling if statements (true) or just the given first if statement (false)
   * @return a common expression which is compared with a particular value or null if the expression cannot be made into a switch
   */
  @Nullable
  public static PsiElement getConditionExpression(@NotNull If ifStatement, IElementType allowedEqualityOperator, boolean checkSiblingIfs) {
    PhpPsiElement condition = ifStatement.getCondition();
    List<PsiElement> possibleCaseExpressions = determinePossibleCaseExpressions(condition, allowedEqualityOperator);

    for (PsiElement caseExpression : possibleCaseExpressions) {
      // A switch evaluates its subject once, whereas the if chain evaluates it once per
      // comparison. An expression that may have side effects would therefore behave differently,
      // and the next candidate is tried instead.
      if (!PhpSideEffectDetector.canContainSideEffect(caseExpression)) {

        If ifStatementToCheck = ifStatement;

        // This walks the whole chain: the if, its elseif branches, any "else { if ... }" nesting
        // and, when requested, following sibling ifs. One elseif that cannot become a case rejects
        // the chain for every candidate.
        while (canBeMadeIntoCase(ifStatementToCheck.getCondition(), caseExpression, allowedEqualityOperator)) {
          ElseIf[] elseIfBranches = ifStatementToCheck.getElseIfBranches();

          for (ElseIf elseIfBranch : elseIfBranches) {
            if (!canBeMadeIntoCase(elseIfBranch.getCondition(), caseExpression, allowedEqualityOperator)) {
              return null;
            }
          }

          Else elseBranch = ifStatementToCheck.getElseBranch();
          if (elseBranch != null && elseBranch.getStatement() instanceof If) {
            ifStatementToCheck = (If)elseBranch.getStatement();
            continue;
          }

          // Sibling ifs are merged only when the current if has no else branch. An else would run
          // for values the next if also tests, so the siblings are not one switch.
          if (!checkSiblingIfs || elseBranch != null || !(ifStatementToCheck.getNextPsiSibling() instanceof If)) {
            return caseExpression;
          }

          ifStatementToCheck = (If)ifStatementToCheck.getNextPsiSibling();
          assert ifStatementToCheck != null;
          // A sibling that compares something else ends the sequence but does not reject it. The
          // expression found so far is still returned.
          if (!canBeMadeIntoCase(ifStatementToCheck.getCondition(), caseExpression, allowedEqualityOperator)) {
            return caseExpression;
          }
        }
      }
    }

    return null;
  }

  /**
   * @param ifStatement           the first if statement in a sequence of if statements which will be made into the switch
   * @param caseExpression        a common expression which is compared with different values in different case labels
   * @param caseList              gathers all switch case branches from if-elseif-else branches and possibly followed if statements
   * @param ifStatementsToDelete  if statements which will be dropped are gathered there
   * @param allowedEqualityOperator      reference equality operators: ===|==
   */
  public static void collectBranches(If ifStatement,
                                     PsiElement caseExpression,
                                     List<IfStatementBranch> caseList,
                                     List<If> ifStatementsToDelete,
                                     IElementType allowedEqualityOperator) {
    If currentIfStatement = ifStatement;

    while (true) {
      createBranch(currentIfStatement, caseExpression, caseList, allowedEqualityOperator);
      ElseIf[] branches = currentIfStatement.getElseIfBranches();

      for (ElseIf branch : branches) {
        createBranch(branch, caseExpression, caseList, allowedEqualityOperator);
      }

      // A nested "else { if ... }" continues the same chain. A plain else becomes the default
      // branch and always ends collection, so default is emitted last.
      Else elseBranch = currentIfStatement.getElseBranch();
      if (elseBranch != null) {
        PhpPsiElement elseBranchStatement = elseBranch.getStatement();
        if (elseBranchStatement instanceof If) {
          currentIfStatement = (If)elseBranchStatement;
          continue;
        }
        else if (elseBranchStatement instanceof Statement) {
          IfStatementBranch elseIfBranch = new IfStatementBranch();
          elseIfBranch.setElse();
          elseIfBranch.setStatement((Statement)elseBranchStatement);
          caseList.add(elseIfBranch);
        }
      }
      else {
        // Sibling ifs are followed only when there is no else, matching getConditionExpression.
        // Merged siblings are queued for deletion, but the first if is not, because it is replaced
        // by the switch.
        PhpPsiElement nextSibling = currentIfStatement.getNextPsiSibling();
        if (nextSibling instanceof If) {
          currentIfStatement = (If)nextSibling;
          // currentIfStatement has already moved to the sibling here. If the sibling does not
          // match, the loop simply ends and the sibling is left in place.
          if (canBeMadeIntoCase(currentIfStatement.getCondition(), caseExpression, allowedEqualityOperator)) {
            ifStatementsToDelete.add(currentIfStatement);
            continue;
          }
        }
      }

      return;
    }
  }

  @NotNull
  private static List<PsiElement> determinePossibleCaseExpressions(PsiElement condition, IElementType allowedEqualityOperator) {
    PsiElement expressionToCheck = PhpPsiUtil.unparenthesize(condition);

    List<PsiElement> possibleCaseExpressions = new SmartList<>();

    if (expressionToCheck instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression)expressionToCheck;
      IElementType operator = binaryExpression.getOperationType();

      PsiElement leftOperand = binaryExpression.getLeftOperand();
      PsiElement rightOperand = binaryExpression.getRightOperand();

      // Only the left side of "||" supplies candidates, because canBeMadeIntoCase later requires
      // every disjunct to compare the same expression.
      if (PhpLangUtil.isShortCircuitOrOperator(operator)) {
        return determinePossibleCaseExpressions(leftOperand, allowedEqualityOperator);
      }
      else if (operator == allowedEqualityOperator) {
        // The operand opposite a constant is the candidate. For "$a == 1" and "1 == $a" this
        // yields $a. When both operands are constants, both are returned.
        if (canBeCaseLabel(leftOperand) && rightOperand != null) {
          possibleCaseExpressions.add(rightOperand);
        }
        if (canBeCaseLabel(rightOperand)) {
          possibleCaseExpressions.add(leftOperand);
        }
      }
    }

    return possibleCaseExpressions;
  }

  /**
   * Checks if a condition can be made into case-label.
   *
   * @param condition          a condition expression
   * @param caseExpression     a common expression which is compared with different values in different case labels
   * @param allowedEqualityOperator    reference equality operators: ===|==
   * @return true if the condition can be made into case-label, false otherwise
   */
  private static boolean canBeMadeIntoCase(PsiElement condition, PsiElement caseExpression, IElementType allowedEqualityOperator) {
    PsiElement expressionToCheck = PhpPsiUtil.unparenthesize(condition);
    if (expressionToCheck instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression)expressionToCheck;
      IElementType operator = binaryExpression.getOperationType();

      PsiElement leftOperand = binaryExpression.getLeftOperand();
      PsiElement rightOperand = binaryExpression.getRightOperand();

      // Every side of an "||" must itself become a case label. Any other operator, including "&&",
      // rejects the condition.
      if (PhpLangUtil.isShortCircuitOrOperator(operator)) {
        return canBeMadeIntoCase(leftOperand, caseExpression, allowedEqualityOperator)
               && canBeMadeIntoCase(rightOperand, caseExpression, allowedEqualityOperator);
      }
      else if (operator == allowedEqualityOperator) {
        // The comparison may be written in either order, but the non-constant side must be
        // equivalent to the common switch expression.
        return
          canBeCaseLabel(leftOperand) && rightOperand != null && PhpCodeEditUtil.isEquivalent(caseExpression, rightOperand)
          || canBeCaseLabel(rightOperand) && leftOperand != null && PhpCodeEditUtil.isEquivalent(caseExpression, leftOperand);
      }
    }

    return false;
  }

  /**
   * Checks whether the specified expression can be a case label inside switch.
   *
   * @param expression expression to check
   * @return true if the expression can be a case label inside switch
   */
  private static boolean canBeCaseLabel(PsiElement expression) {
    return expression != null && PhpCodeValidationUtil.isAllowedAsConstantValue(expression);
  }

  /**
   * ControlStatement covers both the leading if and its elseif branches. Labels are stored as
   * source text, for later use in the switch text.
   */
  private static void createBranch(ControlStatement ifStatement,
                                   PsiElement caseExpression,
                                   List<IfStatementBranch> caseList,
                                   IElementType allowedEqualityOperator) {
    List<PsiElement> labels = new ArrayList<>();
    PhpPsiElement condition = ifStatement.getCondition();
    collectLabels(condition, caseExpression, labels, allowedEqualityOperator);

    IfStatementBranch ifBranch = new IfStatementBranch();

    for (PsiElement label : labels) {
      ifBranch.addLabel(label.getText());
    }
    ifBranch.setStatement(ifStatement.getStatement());
    caseList.add(ifBranch);
  }

  /**
   * Collects labels of case branch.
   *
   * @param condition          condition to check
   * @param caseExpression     a common expression which is compared with different values in different case labels
   * @param labels             the list to which labels are added
   * @param allowedEqualityOperator    reference equality operators: ===|==
   */
  private static void collectLabels(PsiElement condition,
                                    PsiElement caseExpression,
                                    List<PsiElement> labels,
                                    IElementType allowedEqualityOperator) {
    PsiElement expressionToCheck = PhpPsiUtil.unparenthesize(condition);

    if (expressionToCheck instanceof BinaryExpression) {
      BinaryExpression binaryExpression = (BinaryExpression)expressionToCheck;
      IElementType operator = binaryExpression.getOperationType();

      PsiElement leftOperand = binaryExpression.getLeftOperand();
      PsiElement rightOperand = binaryExpression.getRightOperand();

      if (PhpLangUtil.isShortCircuitOrOperator(operator)) {
        collectLabels(leftOperand, caseExpression, labels, allowedEqualityOperator);
        collectLabels(rightOperand, caseExpression, labels, allowedEqualityOperator);
      }
      else if (operator == allowedEqualityOperator) {
        if (leftOperand != null && rightOperand != null) {
          // Whichever operand is not the switch expression becomes the label. Disjuncts keep their
          // source order, so "$x == 1 || $x == 2" yields labels 1 then 2.
          if (PhpCodeEditUtil.isEquivalent(caseExpression, rightOperand)) {
            labels.add(leftOperand);
          }
          else {
            labels.add(rightOperand);
          }
        }
      }
    }
  }

  /**
   * Updates if statement by replacing it with the switch statement constructed from the collected case statements.
   */
  private static void updateIfStatement(@NotNull Project project,
                                        If ifStatement,
                                        PsiElement caseExpression,
                                        List<IfStatementBranch> cases) {
    StringBuilder switchStatementText = new StringBuilder(1024);
    // The switch is built as text without formatting and then parsed into a statement that
    // replaces the original if.
    switchStatementText.append("switch(").append(caseExpression.getText()).append(')').append('{');

    for (IfStatementBranch branch : cases) {
      Statement statement = branch.getStatement();
      if (!branch.isDefault()) {
        List<String> labels = branch.getValues();
        dumpBranch(switchStatementText, labels, statement);
      }
      else {
        dumpDefaultBranch(switchStatementText, statement);
      }
    }

    switchStatementText.append('}');

    String switchStatementString = switchStatementText.toString();

    Statement switchStatement = PhpPsiElementFactory.createStatement(project, switchStatementString);
    ifStatement.replace(switchStatement);
  }

  private static void dumpBranch(StringBuilder switchStatementString, List<String> labels, Statement body) {
    dumpLabels(switchStatementString, labels);
    dumpBody(switchStatementString, body);
  }

  private static void dumpLabels(StringBuilder switchStatementString, List<String> labels) {
    // Several labels for one body are emitted back to back, for example "case 1:case 2:", and fall
    // through to that body.
    for (String label : labels) {
      switchStatementString.append("case ").append(label).append(":");
    }
  }

  private static void dumpDefaultBranch(StringBuilder switchStatementString, Statement body) {
    switchStatementString.append("default: ");
    dumpBody(switchStatementString, body);
  }

  private static void dumpBody(StringBuilder switchStatementString, Statement bodyStatement) {
    // Only a block opened by "{" has its braces dropped, and its statements go straight under the
    // case label. Any other body is copied whole.
    if (bodyStatement instanceof GroupStatement && PhpPsiUtil.isOfType(bodyStatement.getFirstChild(), PhpTokenTypes.chLBRACE)) {
      for (PsiElement s = bodyStatement.getFirstChild(); s != null; s = s.getNextSibling()) {
        if (!PhpPsiUtil.isOfType(s, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE)) {
          appendElement(switchStatementString, s);
        }
      }
    }
    else {
      appendElement(switchStatementString, bodyStatement);
    }

    // This closes each case so control does not fall through into the next one. Bodies that cannot
    // reach their end, such as one ending in return, get no break.
    if (PhpStatementUtils.statementMayCompleteNormally(bodyStatement)) {
      switchStatementString.append("break;");
    }
  }

  private static void appendElement(StringBuilder switchStatementString, PsiElement element) {
    appendElement(switchStatementString, element, 0);
  }

  private static void appendElement(StringBuilder switchStatementString, PsiElement element, int depth) {
    if (element instanceof PhpBreak && depth > 0 && isBreakInside((PhpBreak)element, depth)) {
      switchStatementString.append(element.getText());
    }
    else if (element instanceof PhpBreak) {
      PhpBreak breakStatement = (PhpBreak)element;
      PsiElement label = breakStatement.getArgument();
      Integer identifier = label != null ? PhpCodeInsightUtil.toInt(label) : null;
      if (identifier == null && label != null) {
        // too complex break statement
        //noinspection StringBufferReplaceableByString
        switchStatementString.append("break ").append(label.getText()).append(" + 1;");
      }
      else {
        // The switch adds one enclosing level, so a break that used to leave the loop around the
        // if must now also leave the switch. For example, "break;" becomes "break 2;" and "break
        // 3;" becomes "break 4;".
        int newIdentifier = identifier != null ? identifier + 1 : 2;
        switchStatementString.append("break ").append(newIdentifier).append(";");
      }
    }
    else {
      // Composite elements are walked child by child so that break statements anywhere inside the
      // body are rewritten. Leaves are copied verbatim, which keeps whitespace and comments.
      PsiElement child = element.getFirstChild();
      int childDepth = element instanceof For || element instanceof ForeachStatement || element instanceof While ||
                       element instanceof DoWhile || element instanceof PhpSwitch ? depth + 1 : depth;
      if (child != null) {
        while (child != null) {
          appendElement(switchStatementString, child, childDepth);
          child = child.getNextSibling();
        }
      }
      else {
        switchStatementString.append(element.getText());
      }
    }
  }

  private static boolean isBreakInside(PhpBreak breakStatement, int depth) {
    PsiElement label = breakStatement.getArgument();
    Integer identifier = label != null ? PhpCodeInsightUtil.toInt(label) : null;
    if (label != null && identifier == null) return false;
    int level = identifier != null ? identifier : 1;
    return level <= depth;
  }

  @NotNull
  @Override
  public String getText() {
    return TEXT;
  }

  @Nls
  @NotNull
  @Override
  public String getFamilyName() {
    return TEXT;
  }
}
