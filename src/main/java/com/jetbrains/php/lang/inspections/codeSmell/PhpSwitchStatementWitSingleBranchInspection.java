/*
 * Reports a PHP switch that has exactly one case and offers a quick fix that removes the switch.
 * The visitor skips a switch whose only case holds a break aimed at the switch that is not
 * effectively its last statement, because such a break cannot simply be deleted. A lone default
 * case is reported only when the switch argument cannot contain side effects, and its fix unwraps
 * the body; a lone regular case is always reported, and its fix turns the switch into an if that
 * compares the argument with the case value. Both fixes share one pipeline: copy comments out,
 * delete breaks that target the switch, build an if from text, then replace the switch.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.controlFlow.PhpUnnecessaryStopStatementInspection;
import com.jetbrains.php.lang.intentions.PhpReplaceIfWithTernaryIntention;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.navigation.PhpGotoBreakContinueHandler;
import com.jetbrains.php.refactoring.unwrap.PhpIfUnwrapper;
import com.jetbrains.php.refactoring.unwrap.PhpUnwrapper;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwitchStatementWitSingleBranchInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        PhpCase[] cases = switchStatement.getAllCases();

        // A count of one means the switch has either a single regular case or only a default case,
        // told apart by getDefaultCase below.
        if (cases.length == 1) {
          final Collection<PhpBreak> breaksTargetingSwitch = collectBreaksTargetingSwitch(switchStatement, cases[0]);
          // A break that leaves the switch early, for example inside an if in the middle of the
          // case, carries control flow that a plain block could not keep, so nothing is reported.
          if (ContainerUtil.exists(breaksTargetingSwitch,
                                   phpBreak -> !PhpUnnecessaryStopStatementInspection.isEffectivelyLastStatement(phpBreak, cases[0]))) {
            return;
          }
          if (switchStatement.getDefaultCase() != null) {
            // The unwrap fix drops the argument entirely, so a side-effecting argument such as
            // switch (next($a)) would lose its call; such switches are left alone.
            if (!PhpSideEffectDetector.canContainSideEffect(switchStatement.getArgument())) {
              // The problem is anchored on the switch's first child, the keyword, which the quick
              // fixes climb up from to find the switch.
              holder.registerProblem(switchStatement.getFirstChild(), PhpBundle.message("inspection.message.switch.has.only.default.case"),
                                     PhpUnwrapSwitchQuickFix.INSTANCE);
            }
          }
          else {
            holder.registerProblem(switchStatement.getFirstChild(), PhpBundle.message("inspection.message.switch.has.only.single.case"),
                                   PhpReplaceSwitchWithIfQuickFix.INSTANCE);
          }
        }
      }
    };
  }

  /**
   * Only breaks whose target resolves to this very switch are kept; a break inside a nested loop
   * or switch belongs to that inner statement.
   */
  private static Collection<PhpBreak> collectBreaksTargetingSwitch(PhpSwitch switchStatement, PhpCase aCase) {
    return ContainerUtil.filter(PsiTreeUtil.findChildrenOfType(aCase, PhpBreak.class),
                                phpBreak -> getTargetStatement(phpBreak) == switchStatement);
  }

  private static @Nullable Statement getTargetStatement(PhpBreak phpBreak) {
    // The break's numeric argument decides how many enclosing loops or switches it leaves, and
    // getLoopStatement uses it to find the statement the break exits.
    int argument = PhpGotoBreakContinueHandler.Companion.getArgument(phpBreak);
    return PhpPsiUtil.getLoopStatement(phpBreak, argument);
  }

  private static class PhpReplaceSwitchWithIfQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceSwitchWithIfQuickFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.if");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      final PhpSwitch phpSwitch = (PhpSwitch)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), PhpSwitch.class::isInstance);
      if (phpSwitch == null) return;
      final PhpCase aCase = phpSwitch.getAllCases()[0];

      // Comments that are direct children of the switch and of its case would be lost by the
      // replace, so copies are inserted before the switch, the switch's own first and then the
      // case's.
      addCopiedCommentsBeforeElement(phpSwitch, phpSwitch);
      addCopiedCommentsBeforeElement(phpSwitch, aCase);

      doReplace(phpSwitch, aCase);
    }

    protected PsiElement doReplace(PhpSwitch phpSwitch, PhpCase aCase) {
      Statement statementToReplaceSwitch = getStatementToReplaceSwitch(phpSwitch, aCase);
      if (statementToReplaceSwitch != null) {
        return phpSwitch.replace(statementToReplaceSwitch);
      }
      // Null means no replacement could be built and the switch stays in place.
      return statementToReplaceSwitch;
    }

    /**
     * getChildrenOfType returns null when there are no comment children, which is why the null
     * check guards the loop.
     */
    private static void addCopiedCommentsBeforeElement(@NotNull PsiElement element, @Nullable PsiElement elementToFindComments) {
      PsiComment[] comments = PsiTreeUtil.getChildrenOfType(elementToFindComments, PsiComment.class);
      if (comments != null) {
        PsiElement parent = element.getParent();
        for (PsiComment comment : comments) {
          parent.addBefore(comment.copy(), element);
        }
      }
    }

    protected @Nullable Statement getStatementToReplaceSwitch(PhpSwitch phpSwitch, PhpCase aCase) {
      // Breaks are deleted before the case text is read, so the generated if body no longer
      // contains them.
      for (PhpBreak aSwitch : collectBreaksTargetingSwitch(phpSwitch, aCase)) {
        aSwitch.delete();
      }
      Statement statementToReplaceSwitch = aCase.getStatement();
      PsiElement switchArgument = phpSwitch.getArgument();
      PsiElement caseArgument = phpSwitch.getAllCases()[0].getArgument();
      return createIfToReplace(phpSwitch, statementToReplaceSwitch, switchArgument, caseArgument);
    }

    protected @Nullable If createIfToReplace(PhpSwitch phpSwitch,
                                             Statement statementToReplaceSwitch,
                                             PsiElement switchArgument,
                                             PsiElement caseArgument) {
      // A case without a body or argument, or a switch without an argument, yields no if and
      // leaves the switch unchanged.
      if (statementToReplaceSwitch == null || switchArgument == null || caseArgument == null) {
        return null;
      }
      // Each side is wrapped in parentheses to keep precedence, so switch ($a + 1) { case 2:
      // foo(); } becomes if (($a + 1) == (2)) {foo();}.
      If anIf = PhpPsiElementFactory.createPhpPsiFromText(phpSwitch.getProject(), If.class,
                                                          String.format("if ((%s) == (%s)) {%s}", switchArgument.getText(),
                                                                        caseArgument.getText(),
                                                                        statementToReplaceSwitch.getText()));
      BinaryExpression condition = (BinaryExpression)anIf.getCondition();
      assert condition != null;
      // The extra parentheses are removed again where the operand does not need them.
      PhpReplaceIfWithTernaryIntention.unwrapIfNecessary(condition.getLeftOperand());
      PsiElement element1 = PhpReplaceIfWithTernaryIntention.unwrapIfNecessary(condition.getRightOperand());
      // The enclosing If is found again from the element returned for the right operand, so the
      // result is the if that contains the final operands.
      return (If)PhpPsiUtil.getParentByCondition(element1, If.INSTANCEOF);
    }
  }

  /**
   * Handles the default-only switch: it reuses the breaks and comments handling of its parent but
   * builds an if over the bare argument and then removes the if around the body.
   */
  private static class PhpUnwrapSwitchQuickFix extends PhpReplaceSwitchWithIfQuickFix {
    static final LocalQuickFix INSTANCE = new PhpUnwrapSwitchQuickFix();

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return PhpBundle.message("unwrap.switch");
    }

    @Override
    protected PsiElement doReplace(PhpSwitch phpSwitch, PhpCase aCase) {
      PsiElement replacedStatement = super.doReplace(phpSwitch, aCase);
      if (replacedStatement == null) return null;
      // An empty default body (or one that held only a break) leaves nothing to unwrap, and the
      // argument is free of side effects, so the statement is removed.
      Statement body = ((If)replacedStatement).getStatement();
      if (body instanceof GroupStatement && ((GroupStatement)body).getStatements().length == 0) {
        replacedStatement.delete();
        return null;
      }
      // The temporary if is unwrapped so that only the default body remains where the switch was.
      new PhpIfUnwrapper().unwrapElement(replacedStatement, new PhpUnwrapper.Context(true));
      return replacedStatement;
    }

    @Override
    protected @Nullable If createIfToReplace(PhpSwitch phpSwitch,
                                             Statement statementToReplaceSwitch,
                                             PsiElement switchArgument,
                                             PsiElement caseArgument) {
      // The case argument is ignored here, and a missing body produces empty braces, which
      // doReplace then deletes.
      return PhpPsiElementFactory.createPhpPsiFromText(phpSwitch.getProject(), If.class,
                                                       String.format("if (%s) {%s}", switchArgument.getText(),
                                                                     statementToReplaceSwitch != null ? statementToReplaceSwitch.getText() : ""));
    }
  }
}
