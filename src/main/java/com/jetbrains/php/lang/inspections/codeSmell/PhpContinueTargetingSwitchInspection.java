/*
 * Flags a continue whose target level is a switch, which the inspection message calls equivalent
 * to break, and offers rewrites. The visitor reads the continue's level and asks PhpPsiUtil which
 * enclosing statement that level reaches. getFixes then checks whether the next level out is a
 * loop. Both quick fixes build their replacement nodes by parsing a small while snippet and
 * swapping them into the tree.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpLoop;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.navigation.PhpGotoBreakContinueHandler;

import org.jetbrains.annotations.NotNull;

public class PhpContinueTargetingSwitchInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpContinue(PhpContinue element) {
        // The number of levels the continue reaches; the same number then locates the statement it
        // targets.
        int argument = PhpGotoBreakContinueHandler.Companion.getArgument(element);
        if (PhpPsiUtil.getLoopStatement(element, argument) instanceof PhpSwitch) {
          holder.registerProblem(
            element,
            PhpBundle.message("inspection.message.continue.targeting.switch.equivalent.to.break"),
            getFixes(element, argument)
          );
        }
      }
    };
  }

  /**
   * A break at the same level is always offered. Continuing one level further out is offered only
   * when that level is a loop: a continue aimed at a switch nested directly in a foreach gets both
   * `break` and `continue` with the level plus one.
   */
  private static LocalQuickFix[] getFixes(PhpContinue element, int argument) {
    if (PhpPsiUtil.getLoopStatement(element, argument + 1) instanceof PhpLoop) {
      return new LocalQuickFix[]{new PhpReplaceWithBreakQuickFix(argument), new PhpReplaceContinueArgumentQuickFix(argument + 1)};
    }
    else {
      return new LocalQuickFix[]{new PhpReplaceWithBreakQuickFix(argument)};
    }
  }

  private static class PhpReplaceWithBreakQuickFix implements LocalQuickFix {
    /**
     * Used only to label this quick fix; applyFix reuses the original argument text, so the break
     * targets the same level.
     */
    private final int myArgument;

    private PhpReplaceWithBreakQuickFix(int argument) {
      myArgument = argument;
    }

    @Override
    public @NotNull String getFamilyName() {
      // Level 1 is shown as a bare `break;`, and any other level N as `break N;`.
      return PhpBundle.message("intention.family.name.replace.with", "break" + (myArgument == 1 ? "" : " " + myArgument) + ";");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement argument = ((PhpContinue)descriptor.getStartElement()).getArgument();
      String argumentText = argument != null ? argument.getText() : "";
      // Wrapping the break in while(true) lets the snippet parse with a loop to target, and the
      // PhpBreak node is then taken from it. An absent argument yields a plain break.
      PhpBreak phpBreak = PhpPsiElementFactory.createPhpPsiFromText(project, PhpBreak.class, "while(true) break " + argumentText + ";");
      descriptor.getStartElement().replace(phpBreak);
    }
  }

  private static class PhpReplaceContinueArgumentQuickFix implements LocalQuickFix {
    /**
     * The new continue level, one above the switch that the original continue targets.
     */
    private final int myArgument;

    private PhpReplaceContinueArgumentQuickFix(int argument) {
      myArgument = argument;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", "continue " + myArgument + ";");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement argument = ((PhpContinue)descriptor.getStartElement()).getArgument();
      PhpContinue phpContinue = PhpPsiElementFactory.createPhpPsiFromText(project, PhpContinue.class, "while (true) continue " + myArgument + ";");
      // When the continue already has an argument, only that node is swapped; a bare continue is
      // replaced whole by the parsed statement.
      if (argument != null) {
        argument.replace(phpContinue.getArgument());
      }
      else {
        descriptor.getStartElement().replace(phpContinue);
      }
    }
  }
}
