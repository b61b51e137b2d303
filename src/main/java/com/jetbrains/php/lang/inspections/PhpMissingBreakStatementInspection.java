/*
 * Flags switch cases whose code can fall through into the next case without leaving the switch.
 * For each case, the visitor finds the first statement of its body in the enclosing scope's
 * control flow. It walks successor instructions until it reaches a statement outside the case. If
 * that statement still lies inside the switch, control falls through and the case keyword is
 * reported, with a quick fix that appends "break;". A case directly followed by one of the listed
 * comments is skipped.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpCustomExitPointRegistry;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpMissingBreakStatementInspection extends PhpInspection {
  /**
   * Compared for exact, case-sensitive equality against the trimmed comment text, so "// no break"
   * matches but "// No break" does not.
   */
  public static final String[] IGNORE_COMMENTS = {"no break", "fallthrough"};

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpSwitch(final PhpSwitch switchStatement) {
        final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(switchStatement);
        // Control flow is built per scope holder, so without one there is nothing to walk.
        if (scopeHolder == null) {
          return;
        }

        final TextRange switchStatementTextRange = switchStatement.getTextRange();

        for (final PhpCase aCase : switchStatement.getAllCases()) {
          Statement caseGroupStatement = aCase.getStatement();
          Statement firstStatement = PsiTreeUtil.findChildOfType(caseGroupStatement, Statement.class);
          // Empty case bodies are skipped; stacking labels such as "case 1: case 2:" with no code
          // between them is never reported.
          if (firstStatement == null) {
            continue;
          }
          final PhpStatementInstruction firstStatementInstruction =
            PhpControlFlowUtil.getStatementInstruction(PhpCustomExitPointRegistry.getControlFlow(scopeHolder), firstStatement);
          if (firstStatementInstruction == null) {
            continue;
          }

          if (containsIgnoreComment(aCase)) {
            continue;
          }

          PhpControlFlowUtil.processSuccessors(firstStatementInstruction, false, new PhpInstructionProcessor() {
            @Override
            public boolean processStatementInstruction(@NotNull PhpStatementInstruction instruction) {
              Statement curStatement = instruction.getStatement();
              // Reaching the switch statement itself ends this path without a report.
              if (curStatement == switchStatement) {
                return false;
              }

              final TextRange curStatementTextRange = curStatement.getTextRange();
              // Statements still inside this case continue the walk (return true); the first one
              // outside it ends the path.
              if (!aCase.getTextRange().contains(curStatementTextRange)) {
                // Outside the case but inside the switch means execution runs into a later case; a
                // target beyond the switch, as after break or return, is fine.
                if (switchStatementTextRange.contains(curStatementTextRange)) {
                  // The problem is anchored on the case's first child, which the quick fix relies
                  // on to get back to the PhpCase through getParent.
                  holder.registerProblem(aCase.getFirstChild(), getProblemDescription(), PhpAddBreakStatementQuickFix.INSTANCE);
                }
                return false;
              }
              return true;
            }
          });
        }
      }

    };
  }

  /**
   * Checks whether the case is followed by an ignore comment
   */
  private static boolean containsIgnoreComment(PhpCase currentCase) {
    // Only the first sibling after the case, skipping whitespace, is inspected, and it must itself
    // be a comment.
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(currentCase, true);
    if (sibling instanceof PsiComment) {
      return ContainerUtil.exists(IGNORE_COMMENTS, ignoreComment -> ignoreComment.equals(getCommentContent((PsiComment)sibling)));
    }
    return false;
  }

  private static String getCommentContent(PsiComment comment) {
    return comment.getText().startsWith("#") ? comment.getText().substring(1).trim() : comment.getText().substring(2).trim();
  }

  @InspectionMessage
  public static String getProblemDescription() {
    return PhpBundle.message("inspection.missing.break.statement.problem");
  }

  private static class PhpAddBreakStatementQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpAddBreakStatementQuickFix();

    @NotNull
    @Override
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.break.as.last.statement");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor's start element is the case's first child, as registered by the visitor, so
      // its parent is the case.
      PhpCase aCase = (PhpCase)descriptor.getStartElement().getParent();
      Statement statement = aCase.getStatement();
      if (statement == null) {
        return;
      }

      final PsiElement breakStatement = PhpPsiElementFactory.createFromText(project, PhpElementTypes.BREAK, "break;");
      // Appends the break after the existing statements, making it the last statement of the case
      // body.
      statement.add(breakStatement);
    }
  }
}
