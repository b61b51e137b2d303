/*
 * Reports `if`, `elseif`, `else`, `for`, `foreach`, `while` and `do-while` statements whose body
 * is not a braced block, and offers a fix that wraps the body in `{}`. Each visitor method passes
 * the control statement and its body to a shared `check`, which skips the colon-style alternative
 * syntax. The static helpers for the brace test, the highlight range and the statement-kind name
 * are public or package-visible, and `PhpSingleStatementWithBracesInspection` also uses them, so
 * changes here affect both inspections.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpStatementWithoutBracesInspection extends PhpInspection {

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

      private void check(@NotNull PsiElement controlStatement, PsiElement innerStatement) {
        // A colon directly under the control statement marks alternative syntax such as `if ($a):
        // ... endif;`, which has no braces to add.
        if (PhpPsiUtil.getChildOfType(controlStatement, PhpTokenTypes.opCOLON) != null) {
          return; //alternative statement
        }
        // A missing body is ignored. Any body that is not a group starting with `{`, for example a
        // single `f();`, is reported.
        if (innerStatement != null && !groupStatementWithBraces(innerStatement)) {
          holder.registerProblem(controlStatement, createRangeToHighlight(innerStatement), getMessage(),
                                 new PhpAddBracesToStatementQuickFix(controlStatement));
        }
      }
    };
  }

  @NotNull
  public static TextRange createRangeToHighlight(PsiElement innerStatement) {
    return TextRange.create(0, innerStatement.getTextRangeInParent().getEndOffset());
  }

  /**
   * True only for a `GroupStatement` whose first child is the `{` token. A group that starts with
   * anything else, or any other element type, gives false.
   */
  public static boolean groupStatementWithBraces(PsiElement innerStatement) {
    return innerStatement instanceof GroupStatement && PhpPsiUtil.isOfType(innerStatement.getFirstChild(), PhpTokenTypes.chLBRACE);
  }

  @InspectionMessage
  private static String getMessage() {
    return PhpBundle.message("inspection.statement.without.braces");
  }

  /**
   * Lowercases the PSI element type name of the statement; both quick fixes put it into their
   * display names.
   */
  public static String toString(@NotNull PsiElement controlStatement) {
    return StringUtil.toLowerCase(controlStatement.getNode().getElementType().toString());
  }

  private static final class PhpAddBracesToStatementQuickFix implements LocalQuickFix {

    @NotNull
    @Nls
    private final String myMessage;

    private PhpAddBracesToStatementQuickFix(@NotNull PsiElement statement) {
      myMessage = PhpBundle.message("inspection.statement.without.braces.fix.name",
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
      final PsiElement startElement = descriptor.getStartElement();
      // `Else` is read directly; every other start element is cast to `ControlStatement`, so the
      // descriptor must point at one of the visited statement kinds.
      final PsiElement statement =
        startElement instanceof Else ? ((Else)startElement).getStatement() : ((ControlStatement)startElement).getStatement();
      if (statement == null) {
        return;
      }
      // The body text is wrapped in braces and parsed back as a group statement, e.g. `f();`
      // becomes `{f();}`, which then replaces the old body in place.
      statement.replace(
        PhpPsiElementFactory.createPhpPsiFromText(project, GroupStatementImpl.class, '{' + statement.getText() + '}'));
    }
  }
}
