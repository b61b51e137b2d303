/*
 * Reports `if`, `elseif`, `else`, `for`, `foreach`, `while` and `do-while` statements whose body
 * is a braced block holding one statement, and offers a fix that replaces the block with that
 * statement. Each visitor method hands the control statement and its body to one shared `check`,
 * which reuses the brace test and highlight range from `PhpStatementWithoutBracesInspection`. A
 * body that is a single `if` with no `else` is left alone when the outer statement has later
 * branches, because removing the braces would change which `if` those branches belong to.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpSingleStatementWithBracesInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If ifStatement) {
        check(ifStatement, ifStatement.getStatement());
      }

      @Override
      public void visitPhpElseIf(ElseIf elseIfStatement) {
        check(elseIfStatement, elseIfStatement.getStatement());
      }

      @Override
      public void visitPhpElse(Else elseStatement) {
        check(elseStatement, elseStatement.getStatement());
      }

      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        check(foreach, foreach.getStatement());
      }

      @Override
      public void visitPhpFor(For forStatement) {
        check(forStatement, forStatement.getStatement());
      }

      @Override
      public void visitPhpDoWhile(DoWhile doWhileStatement) {
        check(doWhileStatement, doWhileStatement.getStatement());
      }

      @Override
      public void visitPhpWhile(While whileStatement) {
        check(whileStatement, whileStatement.getStatement());
      }

      // `innerStatement` may be null or a body without braces; in either case the first test fails
      // and nothing is reported.
      private void check(@NotNull PsiElement controlStatement, PsiElement innerStatement) {
        if (innerStatement instanceof GroupStatement && PhpStatementWithoutBracesInspection.groupStatementWithBraces(innerStatement)) {
          // A braced block for which `getOnlyStatement` gives null is not reported, so braces stay
          // when there is no single statement to lift out.
          if (((GroupStatement)innerStatement).getOnlyStatement() == null) {
            return;
          }
          // An inner if without else would take over the else/elseif branches that follow the body.
          if (((GroupStatement)innerStatement).getOnlyStatement() instanceof If &&
              ((If)((GroupStatement)innerStatement).getOnlyStatement()).getElseBranch() == null &&
              hasFollowingBranch(controlStatement)) {
            return;
          }
          // The highlight runs from the start of the control statement to the end of its body, and
          // the fix is built per problem so its name can include the statement kind.
          holder.registerProblem(
          controlStatement, PhpStatementWithoutBracesInspection.createRangeToHighlight(innerStatement),
          getMessage(),
          new PhpRemoveBracesFromSingleGroupStatementQuickFix(controlStatement));
        }
      }
    };
  }

  @InspectionMessage
  static String getMessage() {
    return PhpBundle.message("inspection.single.statement.with.braces");
  }

  /**
   * Tells whether removing braces from this statement's body would put an `else` or `elseif` after
   * an inner `if`. For an `If`, any `else` or `elseif` branch counts. For an `ElseIf`, a later
   * sibling `elseif` or `else` counts. Every other kind returns false. Example: in `if (a) { if
   * (b) x(); } else y();` the outer `If` has an else branch, so this returns true and the problem
   * is suppressed.
   */
  private static boolean hasFollowingBranch(@NotNull PsiElement controlStatement) {
    if (controlStatement instanceof If) {
      return ((If)controlStatement).getElseBranch() != null || ((If)controlStatement).getElseIfBranches().length > 0;
    }
    return controlStatement instanceof ElseIf &&
           (PsiTreeUtil.getNextSiblingOfType(controlStatement, ElseIf.class) != null ||
            PsiTreeUtil.getNextSiblingOfType(controlStatement, Else.class) != null);
  }

  /**
   * The fix only stores its display name; the braced block to unwrap is found again from the
   * descriptor when it is applied.
   */
  private static final class PhpRemoveBracesFromSingleGroupStatementQuickFix implements LocalQuickFix {

    @NotNull
    @Nls
    private final String myMessage;

    private PhpRemoveBracesFromSingleGroupStatementQuickFix(@NotNull PsiElement statement) {
      // The name is built once, from the lowercased element type of the statement, e.g. `if` or
      // `foreach`.
      myMessage = PhpBundle.message("inspection.single.statement.with.braces.fix.name",
                                    PhpStatementWithoutBracesInspection.toString(statement));
    }

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return myMessage;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement startElement = descriptor.getStartElement();
      // `Else` is handled on its own branch; every other start element is cast to
      // `ControlStatement`, which relies on the problem having been registered on one of the
      // visited statement kinds.
      GroupStatement groupStatement = ObjectUtils.tryCast(startElement instanceof Else ?
                                                            ((Else)startElement).getStatement() :
                                                            ((ControlStatement)startElement).getStatement(), GroupStatement.class);
      // If the body is no longer a group statement, or no longer holds a single statement, the fix
      // does nothing.
      PsiElement singleStatement = groupStatement != null ? groupStatement.getOnlyStatement() : null;
      if (singleStatement != null) {
        groupStatement.replace(singleStatement);
      }
    }
  }
}
