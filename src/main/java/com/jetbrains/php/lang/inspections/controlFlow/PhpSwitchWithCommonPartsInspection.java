/*
 * Reports switch statements whose cases share identical statements that could be pulled out. The
 * visitor first requires every case except a trailing default to have a body ending in break or
 * return, and it gives up at the first case that doesn't. It then wraps the switch in
 * PhpSwitchStatementsHolder and hands it to PhpIfWithCommonPartsInspection.doCheck with the quick
 * fix. The holder treats the getCases() bodies as then branches and the default body as the else
 * list, each with its final break or return removed. The fix rebuilds holders from the switch and
 * deletes cases that end up empty.
 */
package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * If the statements of all branches in a SWITCH statement end with a break or return, check if there are any identical statements that can be extracted
 */
public class PhpSwitchWithCommonPartsInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        PhpCase[] allCases = switchStatement.getAllCases();
        for (PhpCase aCase : allCases) {
          // A default case that comes last cannot fall through, so it needs no stop statement.
          if (aCase == switchStatement.getDefaultCase() && aCase == ArrayUtil.getLastElement(allCases)) continue;
          Statement statement = aCase.getStatement();
          // A case with no body stops the whole check, not just this case.
          if (statement == null)
            return;
          // Only the last direct child of the case body is checked, so a break nested inside an
          // inner block does not count.
          PsiElement lastStatement = ArrayUtil.getLastElement(statement.getChildren());
          if (!isStopStatement(lastStatement)) {
            // not all branches finish with a "stop" statement
            return;
          }
        }
        PhpIfWithCommonPartsInspection
          .doCheck(new PhpSwitchStatementsHolder(switchStatement), holder, new PhpExtractSwitchCommonPartsQuickFix());
      }
    };
  }

  private static boolean isStopStatement(PsiElement lastStatement) {
    return lastStatement instanceof PhpBreak || lastStatement instanceof PhpReturn;
  }

  private static class PhpSwitchStatementsHolder extends PhpStatementsHolder<PhpSwitch> {
    PhpSwitchStatementsHolder(PhpSwitch holder) {
      super(holder);
    }

    PhpSwitchStatementsHolder(PhpSwitch holder, List<List<PsiElement>> statements) {
      super(holder, statements);
    }

    @Override
    protected PhpStatementsHolder<PhpSwitch> reversed() {
      return new PhpSwitchStatementsHolder(myHolder, reversedStatements());
    }

    @Override
    protected List<Statement> getThenStatements(PhpSwitch holder) {
      // Maps each entry of getCases(), in order, to its body through a cast to ControlStatement.
      return ContainerUtil.map(holder.getCases(), e -> ((ControlStatement)e).getStatement());
    }

    @Override
    @Nullable
    protected Statement getElseStatement(PhpSwitch holder) {
      PhpCase defaultCase = holder.getDefaultCase();
      return defaultCase != null ? defaultCase.getStatement() : null;
    }

    @Override
    protected @NotNull List<PsiElement> getStatements(Statement statement) {
      List<PsiElement> statements = super.getStatements(statement);
      // Drops one trailing break or return so that only the statements before it are compared;
      // `foo(); break;` gives [foo()].
      if (isStopStatement(ContainerUtil.getLastItem(statements))) {
        return statements.subList(0, statements.size() - 1);
      }
      return statements;
    }

    @Override
    public PsiElement getCondition() {
      return myHolder.getArgument();
    }

    /**
     * Because this always answers true, a switch without a default case takes the statements after
     * the switch as its else list.
     */
    @Override
    protected boolean lastStatementIsExit(List<PsiElement> statements) {
      // statements only contains the list of the "common" statements executed for all the cases in a switch. If at least one case doesn't
      // have those statements, the switch will not be processed.
      return true;
    }
  }

  private static class PhpExtractSwitchCommonPartsQuickFix extends PhpIfWithCommonPartsInspection.PhpExtractCommonPartsQuickFix<PhpSwitch> {
    @Override
    protected PhpStatementsHolder<PhpSwitch> createHolder(PsiElement holder) {
      return new PhpSwitchStatementsHolder((PhpSwitch)holder);
    }

    @Override
    protected String getHolderName() {
      return "switch";
    }

    @Override
    protected PhpIfWithCommonPartsInspection.PhpExtractCommonPartsQuickFix<PhpSwitch> createInstance() {
      return new PhpExtractSwitchCommonPartsQuickFix();
    }

    @Override
    protected void cleanupEmptyBranches(@NotNull Project project, PhpSwitch phpSwitch) {
      new PhpSwitchStatementsHolder(phpSwitch);

      PhpCase[] cases = phpSwitch.getAllCases();
      // Walks the cases from last to first, deleting each whose body is empty or only a break, and
      // stops at the first case with other content. If every case was deleted, the switch itself
      // is deleted. For cases A (foo(); break;), B (break;) and an empty default, it deletes
      // default and B and keeps A.
      for (int i = cases.length - 1; i >= 0; i--) {
        List<PsiElement> statements = PhpIfWithCommonPartsInspection.getStatements(cases[i].getStatement());
        if (statements.isEmpty() || ContainerUtil.getOnlyItem(statements) instanceof PhpBreak) {
          cases[i].delete();
        }
        else {
          return;
        }
      }
      phpSwitch.delete();
    }
  }
}
