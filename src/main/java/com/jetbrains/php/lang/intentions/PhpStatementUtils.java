/*
 * Decides whether a PHP statement can finish by falling through to whatever follows it, rather
 * than leaving through break, continue, return or throw, or looping forever.
 * statementMayCompleteNormally dispatches on the statement type to a helper for each construct,
 * and each helper calls back into it for nested bodies. The for, while, do-while and switch
 * helpers also run BreakFinder over the statement to learn whether a reachable break leaves it.
 * Null and unrecognised statement types answer true.
 */
package com.jetbrains.php.lang.intentions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpStatementUtils {

  private PhpStatementUtils() {}

  @Contract("null -> true")
  public static boolean statementMayCompleteNormally(Statement statement) {
    if (statement == null) {
      return true;
    }
    // A throw is recognised as a statement whose first child is a throw expression, as in `throw
    // $e;`.
    if (statement instanceof PhpBreak || statement instanceof PhpContinue || statement instanceof PhpReturn
        || statement.getFirstChild() instanceof PhpThrowExpression) {
      return false;
    }
    if (statement instanceof PhpExpression) {
      return true;
    }
    if (statement instanceof For) {
      return forStatementMayReturnNormally((For)statement);
    }
    // foreach is always treated as able to complete, since it stops once its items run out.
    if (statement instanceof ForeachStatement) {
      return true;
    }
    if (statement instanceof While) {
      return whileStatementMayReturnNormally((While)statement);
    }
    if (statement instanceof DoWhile) {
      return doWhileStatementMayReturnNormally((DoWhile)statement);
    }
    if (statement instanceof GroupStatement) {
      return groupStatementMayCompleteNormally((GroupStatement)statement);
    }
    if (statement instanceof If) {
      return ifStatementMayReturnNormally((If)statement);
    }
    if (statement instanceof Try) {
      return tryStatementMayReturnNormally((Try) statement);
    }
    if (statement instanceof PhpSwitch) {
      return switchStatementMayReturnNormally((PhpSwitch)statement);
    }
    return true;
  }

  /**
   * for(;;) and for(;true;) only finish through a break, so they return false unless one is found.
   * for($i = 0; $i < 3; $i++) returns true. With more than one condition expression the result is
   * true without inspecting them.
   */
  private static boolean forStatementMayReturnNormally(@NotNull For loopStatement) {
    if (statementIsBreakTarget(loopStatement)) {
      return true;
    }
    PhpPsiElement[] expressions = loopStatement.getConditionalExpressions();
    int childCount = expressions.length;
    if (childCount == 0) {
      return false;
    }
    return childCount > 1 || !PhpLangUtil.isTrue(expressions[0]);
  }

  private static boolean whileStatementMayReturnNormally(@NotNull While loopStatement) {
    PhpPsiElement condition = loopStatement.getCondition();
    // while(true) can only finish through a break that leaves it.
    return !PhpLangUtil.isTrue(condition) || statementIsBreakTarget(loopStatement);
  }

  private static boolean doWhileStatementMayReturnNormally(@NotNull DoWhile loopStatement) {
    Statement statement = loopStatement.getStatement();
    PhpPsiElement condition = loopStatement.getCondition();
    // && binds tighter than ||, so the loop completes when its body can complete and its condition
    // is not literally true, or when a break leaves it.
    return statementMayCompleteNormally(statement) && !PhpLangUtil.isTrue(condition) ||
           statementIsBreakTarget(loopStatement);
  }

  private static boolean groupStatementMayCompleteNormally(@Nullable GroupStatement groupStatement) {
    if (groupStatement != null) {
      for (PsiElement statementOrElement : groupStatement.statements()) {
        // The group fails at the first Statement child that cannot complete; non-Statement
        // children are skipped, and a null group answers true.
        if (statementOrElement instanceof Statement && !statementMayCompleteNormally((Statement)statementOrElement)) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean ifStatementMayReturnNormally(@NotNull If ifStatement) {
    Statement thenBranch = ifStatement.getStatement();
    if (statementMayCompleteNormally(thenBranch)) {
      return true;
    }
    ElseIf[] elseIfBranches = ifStatement.getElseIfBranches();
    for (ElseIf elseIfBranch : elseIfBranches) {
      Statement branchBody = elseIfBranch.getStatement();
      if (statementMayCompleteNormally(branchBody)) {
        return true;
      }
    }
    Else elseBranch = ifStatement.getElseBranch();
    // Without an else the condition may be false and control falls through, so a missing else
    // answers true.
    return elseBranch == null || statementMayCompleteNormally((Statement)elseBranch.getStatement());
  }

  private static boolean tryStatementMayReturnNormally(@NotNull Try tryStatement) {
    Finally finallyBlock = tryStatement.getFinallyBlock();
    // A finally that cannot complete decides the result whatever the try and catch blocks do.
    // Otherwise a try body or any catch body that completes is enough: try { return; } catch (E
    // $e) { log(); } answers true.
    if (finallyBlock != null && !statementMayCompleteNormally(finallyBlock.getStatement())) {
      return false;
    }
    Statement tryBlock = tryStatement.getStatement();
    if (statementMayCompleteNormally(tryBlock)) {
      return true;
    }
    Catch[] catchClauses = tryStatement.getCatchClauses();
    for (Catch catchClause : catchClauses) {
      Statement statement = catchClause.getStatement();
      if (statementMayCompleteNormally(statement)) {
        return true;
      }
    }
    return false;
  }

  private static boolean switchStatementMayReturnNormally(@NotNull PhpSwitch switchStatement) {
    if (statementIsBreakTarget(switchStatement)) {
      return true;
    }
    PhpCase[] caseClauses = switchStatement.getAllCases();
    if (caseClauses.length == 0) {
      return true;
    }
    PhpCase defaultCase = switchStatement.getDefaultCase();
    // Without a default, a value may match no case and control leaves the switch, so the answer is
    // true.
    if (defaultCase == null) {
      return true;
    }
    int defaultCaseIndex = ArrayUtil.find(caseClauses, defaultCase);
    // Execution entering at default falls through every later case, so each body from default to
    // the end must complete: cases [a, default, b] with b returning answer false.
    for (int i = defaultCaseIndex; i < caseClauses.length; i++) {
      PhpCase caseClause = caseClauses[i];
      if (!statementMayCompleteNormally(caseClause.getStatement())) {
        return false;
      }
    }
    return true;
  }

  private static boolean statementIsBreakTarget(@NotNull Statement statement) {
    final BreakFinder breakFinder = new BreakFinder(statement);
    statement.accept(breakFinder);
    return breakFinder.breakFound();
  }

  /**
   * Walks a statement's subtree and records whether any break leaves that statement; the found
   * flag is shared by the whole walk.
   */
  private static final class BreakFinder extends PhpRecursiveElementVisitor {
    private final Statement target;
    private boolean found;

    private BreakFinder(@NotNull Statement target) {
      this.target = target;
    }

    public boolean breakFound() {
      return found;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Once a break is found, the rest of the subtree is not visited.
      if (!found) {
        super.visitElement(element);
      }
    }

    @Override
    public void visitPhpBreak(PhpBreak breakStatement) {
      PsiElement exitedStatement = getStatementToBreak(breakStatement);
      // The break counts when the statement it leaves is the target or encloses it, so `break 2`
      // in an inner loop also exits the outer target. A break directly after a statement that
      // cannot complete is unreachable and is ignored.
      if (exitedStatement != null && PsiTreeUtil.isAncestor(exitedStatement, target, false)) {
        Statement prevStatement = PhpPsiUtil.getPrevSiblingByCondition(breakStatement, Statement.INSTANCEOF);
        if (prevStatement == null || statementMayCompleteNormally(prevStatement)) {
          found = true;
        }
      }
    }

    private static PsiElement getStatementToBreak(PhpBreak breakStatement) {
      PsiElement label = breakStatement.getArgument();
      Integer identifier = label != null ? PhpCodeInsightUtil.toInt(label) : null;
      // A break without an argument, or one whose argument toInt cannot turn into a number, leaves
      // one level; `break 2` leaves two.
      return PhpPsiUtil.getLoopStatement(breakStatement, identifier != null ? identifier : 1);
    }
  }
}
