/*
 * Rewrites a PHP if statement whose branches each hold a single return or a single assignment into
 * one return or assignment with a ternary expression. Availability and invocation both find the
 * enclosing If, take the sole statement of each branch, and hand the pair to the processors in
 * branchProcessors; the first processor that builds a statement wins. When there is no else
 * branch, the statement after the if plays the else part. The availability check accepts that case
 * only for returns inside a loop or function. Both processors share helpers that build the ternary
 * from text and strip parentheses judged unnecessary.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.codeStyle.PhpSwitchCanBeReplacedWithMatchExpressionInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpUnnecessaryParenthesesInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpLoop;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.TernaryExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Intention entry point: isAvailable decides whether it is offered, and invoke performs the
 * rewrite through replaceWithTernary.
 */
public class PhpReplaceIfWithTernaryIntention extends PsiElementBaseIntentionAction {

  /**
   * One shared instance, used both in branchProcessors and for the no-else check in
   * isIfWithReturns.
   */
  private static final ReturnStatementProcessor RETURN_STATEMENT_PROCESSOR = new ReturnStatementProcessor();

  /**
   * Order matters: the assignment processor is tried before the return processor, and
   * replaceWithTernary stops at the first non-null result.
   */
  public static final IfStatementProcessor[] branchProcessors = new IfStatementProcessor[]{new AssignmentStatementProcessor(), RETURN_STATEMENT_PROCESSOR};

  /**
   * Assumes isAvailable already accepted this caret position; a null If is tolerated by
   * replaceWithTernary.
   */
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    If ifClause = PhpPsiUtil.getParentByCondition(element, If.INSTANCEOF);

    replaceWithTernary(ifClause);
  }

  /**
   * @return new psi element or null if element was not replaced
   */
  public static PsiElement replaceWithTernary(If ifClause) {
    if (ifClause == null) {
      return null;
    }
    Else elseBranch = ifClause.getElseBranch();
    // Null when the branch does not contain exactly one statement, which stops the rewrite below.
    Statement ifStatement = getTheFirstStatementFromBranch(ifClause);
    Statement elseStatement = null;

    if (elseBranch != null) {
      elseStatement = getTheFirstStatementFromBranch(elseBranch);
    }
    // Without an else, the next sibling statement is paired with the if, so that statement is
    // consumed by the rewrite.
    if (elseBranch == null) {
      elseStatement = (Statement)PhpPsiUtil.getNextSiblingIgnoreWhitespace(ifClause, true);
    }

    PhpPsiElement condition = ifClause.getCondition();
    // Unlike isIfClauseSuitable, this path does not check elseif branches or the loop/function
    // context; the processors' own checks guard the build.
    if (condition != null && ifStatement != null && elseStatement != null) {
      for (IfStatementProcessor processor : branchProcessors) {
        Statement result = processor.tryToBuildTernary(condition, ifStatement, elseStatement);
        if (result != null) {
          // Removes the else-side statement first; in the no-else case it is a separate sibling
          // that would otherwise stay after the new statement. The whole If, then-branch included,
          // is then swapped for the built statement.
          elseStatement.delete();
          return ifClause.replace(result);
        }
      }
    }
    return null;
  }

  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!PhpWorkaroundUtil.isIntentionAvailable(element)) {
      return false;
    }
    If ifClause = PhpPsiUtil.getParentByCondition(element, If.INSTANCEOF);

    // Chains with elseif branches are never offered, since a single ternary covers only two
    // outcomes.
    return ifClause != null && ifClause.getElseIfBranches().length == 0 && isIfClauseSuitable(ifClause);
  }

  /**
   * True when either processor accepts the two branch statements, or, with no else, when the if is
   * followed by a usable return.
   */
  private static boolean isIfClauseSuitable(If ifClause) {
    Else elseBranch = ifClause.getElseBranch();
    Statement ifStatement = getTheFirstStatementFromBranch(ifClause);

    if (ifStatement == null) {
      return false;
    }
    if (elseBranch != null) {
      Statement elseStatement = getTheFirstStatementFromBranch(elseBranch);
      PhpPsiElement condition = ifClause.getCondition();
      if (condition != null && elseStatement != null) {
        for (IfStatementProcessor it : branchProcessors) {
          if (it.isAvailable(ifStatement, elseStatement)) {
            return true;
          }
        }
        // An else branch whose single statement no processor accepts rules the intention out; the
        // no-else path below is not tried.
        return false;
      }
    }
    // no else branch: the statement following the if may act as the else part
    if (elseBranch == null && isIfWithReturns(ifClause, ifStatement)) {
      return true;
    }
    return false;
  }

  /**
   * Matches the shape "if (c) { return a; } return b;", where the trailing return acts as the
   * else.
   */
  private static boolean isIfWithReturns(If ifClause, Statement ifStatement) {
    PsiElement nextStatement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(ifClause, true);
    // The next statement must have a loop or function ancestor; otherwise the pattern is rejected.
    PsiElement parentBlock = PhpPsiUtil.getParentByCondition(nextStatement, a -> a instanceof PhpLoop || a instanceof Function);
    if (parentBlock != null) {
      if (nextStatement instanceof Statement && RETURN_STATEMENT_PROCESSOR.isAvailable(ifStatement, (Statement)nextStatement)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Braced branch: the group statement must yield a single element, and tryCast gives null when it
   * is not a Statement. Braceless branch: the direct Statement child is returned.
   */
  @Nullable
  private static Statement getTheFirstStatementFromBranch(@NotNull PsiElement branch) {
    GroupStatement branchGroupStatement = (GroupStatement)PhpPsiUtil.getChildByCondition(branch, GroupStatement.INSTANCEOF);

    if (branchGroupStatement != null) {
      PsiElement single = branchGroupStatement.statements().single();

      return ObjectUtils.tryCast(single, Statement.class);
    }

    return (Statement)PhpPsiUtil.getChildByCondition(branch, Statement.INSTANCEOF);
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return PhpBundle.message("replace.if.clause.with.ternary.expression");
  }

  @Override
  @NotNull
  public String getText() {
    // The menu text reuses getTitle, which reads a different bundle key from getFamilyName.
    return getTitle();
  }

  /**
   * Decides whether two assignments write the same target, so the value side alone can become a
   * ternary.
   */
  private static boolean assignmentsToTheSameVariable(@Nullable AssignmentExpression assignmentExpression1,
                                                      @Nullable AssignmentExpression assignmentExpression2) {
    if (assignmentExpression1 == null || assignmentExpression2 == null) {
      return false;
    }

    PhpPsiElement thenVariable = assignmentExpression1.getVariable();
    PhpPsiElement elseVariable = assignmentExpression2.getVariable();

    if (thenVariable == null || elseVariable == null) {
      return false;
    }

    PsiReference thenReference = thenVariable.getReference();
    PsiReference elseReference = elseVariable.getReference();

    // Field writes such as "$o->f = 1" and "$o->f = 2" are compared by their object expressions
    // first.
    if (thenReference instanceof FieldReference && elseReference instanceof FieldReference) {

      FieldReference thenFieldReference = (FieldReference)thenReference;
      PhpExpression thenClassExpression = thenFieldReference.getClassReference();
      FieldReference elseFieldReference = (FieldReference)elseReference;
      PhpExpression elseClassExpression = elseFieldReference.getClassReference();

      PsiElement resolvedThen = thenReference.resolve();
      PsiElement resolvedElse = elseReference.resolve();

      // If neither field resolves, a textual match is used instead: both object expressions must
      // have the same non-null name and both fields the same name, e.g. "$o->x" and "$o->x" match
      // even when x is undeclared.
      if (resolvedThen == null && resolvedElse == null && thenClassExpression != null && elseClassExpression != null) {

        String thenClassExpressionName = thenClassExpression.getName();
        CharSequence thenFieldReferenceNameCS = thenFieldReference.getNameCS();
        return thenClassExpressionName != null &&
               thenClassExpressionName.equals(elseClassExpression.getName()) &&
               thenFieldReferenceNameCS != null &&
               thenFieldReferenceNameCS.equals(elseFieldReference.getNameCS());
      }
      // Differently named object expressions mean different targets, even if both fields resolve
      // to the same declaration.
      if (!checkClassReference(thenClassExpression, elseClassExpression)) {
        return false;
      }
    }
    // General case: both references must resolve, and to the same element; an unresolved
    // then-reference always gives false.
    if (thenReference != null && elseReference != null) {
      PsiElement resolvedThen = thenReference.resolve();
      return resolvedThen != null && resolvedThen.equals(elseReference.resolve());
    }
    return false;
  }

  /**
   * Passes when either expression is null; otherwise the names must be non-null and equal.
   */
  private static boolean checkClassReference(PhpExpression thenClassExpression, PhpExpression elseClassExpression) {
    if (thenClassExpression != null && elseClassExpression != null) {
      String thenName = thenClassExpression.getName();
      String elseClassExpressionName = elseClassExpression.getName();
      if (thenName == null || !thenName.equals(elseClassExpressionName)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Detects by-reference values by looking only at the AST node directly before the element.
   */
  public static boolean isPassedByReference(PsiElement element) {
    ASTNode prevSiblingNode = element.getNode().getTreePrev();
    // Matches a bare "&" token, or an assignment token whose text ends in "&", as in "=&".
    return prevSiblingNode != null && (prevSiblingNode.getElementType() == PhpTokenTypes.opBIT_AND ||
                                       prevSiblingNode.getElementType() == PhpTokenTypes.opASGN && prevSiblingNode.getText().endsWith("&"));
  }

  /**
   * Builds "(cond)?(then):(else)" as text, so each part parses as one operand whatever its
   * precedence.
   */
  @NotNull
  private static TernaryExpression createTernaryExpression(@NotNull PsiElement condition,
                                                           @NlsSafe String thenText,
                                                           @NlsSafe String elseText) {
    // Example: condition "$a > 1", then "1", else "2" gives "($a > 1)?(1):(2)". Removing the
    // parentheses the inspection deems unnecessary then yields "$a > 1?1:2".
    String text = "(" + condition.getText() + ")" + "?" + "(" + thenText + ")" + ":(" + elseText + ")";
    TernaryExpression ternaryExpression = PhpPsiElementFactory.createPhpPsiFromText(condition.getProject(), TernaryExpression.class, text);
    unwrapIfNecessary(ternaryExpression.getCondition());
    unwrapIfNecessary(ternaryExpression.getTrueVariant());

    // unwrapIfNecessary returns the element now in the tree, so its parent is the up-to-date
    // ternary after all three replacements.
    TernaryExpression parent = (TernaryExpression)unwrapIfNecessary(ternaryExpression.getFalseVariant()).getParent();
    return parent;
  }

  /**
   * Returns the replacement element when the parentheses are removed, because PsiElement.replace
   * returns the inserted copy; otherwise returns the input unchanged.
   */
  @NotNull
  public static PsiElement unwrapIfNecessary(@Nullable PsiElement element) {
    if (element instanceof ParenthesizedExpression &&
        PhpUnnecessaryParenthesesInspection.isParensUnnecessary((ParenthesizedExpression)element)) {
      PsiElement element1 = element.replace(((ParenthesizedExpression)element).extract());
      return element1;
    }
    assert element != null;
    return element;
  }

  /**
   * Turns a compound assignment into text that restores its meaning inside a plain "=" ternary.
   * Example: "$s .= 'x'" gives "$s.", so the value becomes "$s.'x'". A plain "=" or a non-compound
   * assignment gives "".
   */
  private static String getPrefix(AssignmentExpression expression) {
    String operationText = "";

    if (expression instanceof SelfAssignmentExpression) {
      SelfAssignmentExpression selfAssignmentExpression = (SelfAssignmentExpression)expression;
      PsiElement operation = selfAssignmentExpression.getOperation();

      if (operation != null) {
        operationText = operation.getText();

        // Stripping "=" from the operator text, e.g. "+=" becomes "+", leaves the binary operator
        // to put between the variable and the value.
        if (!PhpPsiUtil.isOfType(operation, PhpTokenTypes.opASGN)) {
          operationText = operationText.replace("=", "");

          PsiElement variable = expression.getVariable();
          if (variable != null) {
            operationText = variable.getText() + operationText;
          }
        }
        else {
          operationText = "";
        }
      }
    }
    return operationText;
  }

  @IntentionName
  public static String getTitle() {
    return PhpBundle.message("intention.replace.if.with.ternaryExpression");
  }

  /**
   * Each processor both tests a then/else statement pair and builds the replacement statement;
   * tryToBuildTernary returns null when the pair does not fit.
   */
  interface IfStatementProcessor {
    boolean isAvailable(Statement thenStatement, Statement elseStatement);

    Statement tryToBuildTernary(@NotNull PsiElement condition, @NotNull Statement thenStatement, @NotNull Statement elseStatement);
  }

  /**
   * Handles two returns, or a return paired with a throw in either order.
   */
  static class ReturnStatementProcessor implements IfStatementProcessor {
    @Override
    public boolean isAvailable(@NotNull Statement thenStatement, @NotNull Statement elseStatement) {
      // Accepted shapes: "return a;" with "return b;", or a return with a throw statement in
      // either branch.
      return checkReturnStatement(thenStatement) && checkReturnStatement(elseStatement) ||
             checkReturnWithThrow(thenStatement, elseStatement) ||
             checkReturnWithThrow(elseStatement, thenStatement);
    }

    private static boolean checkReturnWithThrow(Statement returnStatement, Statement throwStatement) {
      if (!checkReturnStatement(returnStatement)) {
        return false;
      }
      if (throwStatement.getFirstChild() instanceof PhpThrowExpression) {
        // A throw can appear as a ternary operand only from PHP 8.0, where throw became an
        // expression; lower project levels reject the pair.
        return PhpLanguageLevel.current(throwStatement.getProject()).isAtLeast(PhpLanguageLevel.PHP800);
      }
      return false;
    }

    /**
     * A return needs an argument that is not taken by reference; a bare "return;" is rejected.
     */
    private static boolean checkReturnStatement(Statement statement) {
      if (statement instanceof PhpReturn) {
        PsiElement argument = ((PhpReturn)statement).getArgument();
        return argument != null && !isPassedByReference(argument);
      }
      return false;
    }

    /**
     * Repeats the isAvailable check, because replaceWithTernary calls this without availability
     * having been confirmed.
     */
    @Override
    public Statement tryToBuildTernary(@NotNull PsiElement condition, @NotNull Statement thenStatement, @NotNull Statement elseStatement) {
      if (checkReturnStatement(thenStatement) && checkReturnStatement(elseStatement) ||
          checkReturnWithThrow(thenStatement, elseStatement) ||
          checkReturnWithThrow(elseStatement, thenStatement)) {
        // A throw side has no return argument, so its first child, the throw expression, becomes
        // the operand, e.g. "return $c ? $v : throw new E();".
        PsiElement thenElement = thenStatement instanceof PhpReturn ? ((PhpReturn)thenStatement).getArgument() : thenStatement.getFirstChild();
        PsiElement elseElement = elseStatement instanceof PhpReturn ? ((PhpReturn)elseStatement).getArgument() : elseStatement.getFirstChild();

        if (elseElement != null && thenElement != null) {
          Project project = condition.getProject();
          TernaryExpression ternaryExpression = createTernaryExpression(condition, thenElement.getText(), elseElement.getText());
          return PhpPsiElementFactory.createFirstFromText(project, PhpReturn.class, "return " + ternaryExpression.getText()+";");
        }
      }
      return null;
    }
  }

  /**
   * Handles two assignments to the same target, plain or compound.
   */
  static class AssignmentStatementProcessor implements IfStatementProcessor {
    @Override
    public boolean isAvailable(Statement thenStatement, Statement elseStatement) {
      PhpPsiElement ifFirstPsiChild = thenStatement.getFirstPsiChild();
      PhpPsiElement elseFirstPsiChild = elseStatement.getFirstPsiChild();

      if (ifFirstPsiChild instanceof AssignmentExpression && elseFirstPsiChild instanceof AssignmentExpression) {
        AssignmentExpression assignmentExpressionIf = (AssignmentExpression)ifFirstPsiChild;
        AssignmentExpression assignmentExpressionElse = (AssignmentExpression)elseFirstPsiChild;

        // Both values must exist and must not be taken by reference.
        return assignmentsToTheSameVariable(assignmentExpressionIf, assignmentExpressionElse) &&
               assignmentExpressionIf.getValue() != null &&
               assignmentExpressionElse.getValue() != null &&
               !isPassedByReference(assignmentExpressionIf.getValue()) &&
               !isPassedByReference(assignmentExpressionElse.getValue());
      }
      return false;
    }

    /**
     * Unlike isAvailable, this does not check for by-reference values before building.
     */
    @Override
    public Statement tryToBuildTernary(@NotNull PsiElement condition, @NotNull Statement ifStatement, @NotNull Statement elseStatement) {
      PhpPsiElement ifFirstPsiChild = ifStatement.getFirstPsiChild();
      PhpPsiElement elseFirstPsiChild = elseStatement.getFirstPsiChild();

      if (ifFirstPsiChild instanceof AssignmentExpression && elseFirstPsiChild instanceof AssignmentExpression) {
        AssignmentExpression assignmentExpressionThen = (AssignmentExpression)ifFirstPsiChild;
        AssignmentExpression assignmentExpressionElse = (AssignmentExpression)elseFirstPsiChild;

        PhpPsiElement thenVariable = assignmentExpressionThen.getVariable();
        PhpPsiElement thenValue = assignmentExpressionThen.getValue();
        PhpPsiElement elseValue = assignmentExpressionElse.getValue();
        // Asserts hold only for assignments whose values exist.
        assert thenValue != null;
        assert elseValue != null;

        // Homogeneous pairs keep their shared left-hand side text, and the ternary text is
        // appended directly to it.
        if (PhpSwitchCanBeReplacedWithMatchExpressionInspection.isHomogeneousAssignments(assignmentExpressionThen, assignmentExpressionElse)) {
          String leftHandSideText = PhpSwitchCanBeReplacedWithMatchExpressionInspection.PhpReplaceSwitchWithMatchExpressionFix.getLeftHandSideText(assignmentExpressionThen);
          TernaryExpression expression = createTernaryExpression(condition, thenValue.getText(), elseValue.getText());
          return PhpPsiElementFactory.createStatement(condition.getProject(), leftHandSideText + expression.getText() + ";");
        }

        // Prefixes let mixed forms, such as "$s += 1" with "$s = 0", become "$s = c ? $s+1 : 0".
        String prefixThen = getPrefix(assignmentExpressionThen);
        String prefixElse = getPrefix(assignmentExpressionElse);

        // The same-target check runs here too, because this method can be reached without
        // isAvailable.
        if (assignmentsToTheSameVariable(assignmentExpressionThen, assignmentExpressionElse)) {
          assert thenVariable != null;
          TernaryExpression expression = createTernaryExpression(condition, prefixThen + thenValue.getText(), prefixElse + elseValue.getText());

          return PhpPsiElementFactory.createFromText(condition.getProject(), Statement.class,
                                                     thenVariable.getText() + "=" + expression.getText() + ";");
        }
      }
      return null;
    }
  }
}
