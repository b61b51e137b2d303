package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports a "return;" without a value at the very end of a function, and a "break;" at the very end of the last
 * case of a switch: control leaves there anyway.
 */
public class PhpUnnecessaryStopStatementInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpReturn(PhpReturn returnStatement) {
        // The nearest enclosing function is used, so a return in a nested function is judged
        // against that function.
        Function function = com.intellij.psi.util.PsiTreeUtil.getParentOfType(returnStatement, Function.class);
        if (function != null && isUnnecessaryStopStatement(returnStatement, function)) {
          register(returnStatement);
        }
      }

      @Override
      public void visitPhpBreak(PhpBreak phpBreak) {
        PhpCase phpCase = com.intellij.psi.util.PsiTreeUtil.getParentOfType(phpBreak, PhpCase.class);
        // A break with an argument can leave outer loops too. Only a bare break in the last case
        // is reported.
        if (phpCase != null && phpBreak.getArgument() == null && com.intellij.psi.util.PsiTreeUtil.getNextSiblingOfType(phpCase, PhpCase.class) == null &&
            isEffectivelyLastStatement(phpBreak, phpCase)) {
          register(phpBreak);
        }
      }

      private void register(@NotNull Statement statement) {
        // The first child's text puts the keyword, "return" or "break", into the message.
        holder.registerProblem(statement, PhpBundle.message("inspection.message.unnecessary.stop.statement", statement.getFirstChild().getText()),
                               ProblemHighlightType.LIKE_UNUSED_SYMBOL, new PhpRemoveStopStatementQuickFix());
      }
    };
  }

  /** Whether the statement is a "return;" without a value that is the effectively last statement of the function. */
  public static boolean isUnnecessaryStopStatement(@NotNull PhpReturn returnStatement, @NotNull Function function) {
    return returnStatement.getArgument() == null && isEffectivelyLastStatement(returnStatement, function);
  }

  /**
   * Whether nothing runs after the statement within the container: it is the last statement of its block, and each
   * enclosing block up to the container is the last statement of its own block.
   */
  public static boolean isEffectivelyLastStatement(@NotNull PsiElement statement, @NotNull PsiElement container) {
    PsiElement current = statement;
    while (current != null && current != container) {
      PsiElement parent = current.getParent();
      if (parent instanceof GroupStatement) {
        // Only Statement siblings count; whitespace and comments after the statement are ignored.
        for (PsiElement next = current.getNextSibling(); next != null; next = next.getNextSibling()) {
          if (next instanceof Statement) return false;
        }
      }
      else if (parent != container && (!(parent instanceof Statement) || isLoopOrSwitch(parent))) {
        // leaving a loop or a switch early is not the same as running to its end
        return false;
      }
      current = parent;
    }
    // False when the walk ran out of parents without meeting the container.
    return current == container;
  }

  private static boolean isLoopOrSwitch(@NotNull PsiElement element) {
    return element instanceof com.jetbrains.php.lang.psi.elements.For || element instanceof com.jetbrains.php.lang.psi.elements.ForeachStatement ||
           element instanceof com.jetbrains.php.lang.psi.elements.While || element instanceof com.jetbrains.php.lang.psi.elements.DoWhile ||
           element instanceof com.jetbrains.php.lang.psi.elements.PhpSwitch;
  }

  private static final class PhpRemoveStopStatementQuickFix implements LocalQuickFix {
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.unnecessary.stop.statement");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getPsiElement();
      // The element may already be gone when the fix runs.
      if (element != null && element.isValid()) element.delete();
    }
  }
}
