/*
 * Reports PHP switch statements that have no default branch and offers a fix that appends one
 * throwing an Exception. The visitor and the fix share getAnchor, which picks the last case or,
 * when there are no cases, the opening brace as the point after which the new branch goes; a
 * switch with neither is not reported. Before inserting after a case, the fix ends that case with
 * a break unless it already ends in break or return, so the old last case does not fall through
 * into the new default. Run as an intention in an editor, it then turns the inserted throw
 * statement into an inline template.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpSwitchCaseWithoutDefaultBranchInspection extends PhpInspection {

  public static class PhpAddDefaultSwitchCaseQuickFix implements LocalQuickFix, IntentionAction {
    /**
     * Holds no state, so one shared instance serves every registered problem.
     */
    private static final PhpAddDefaultSwitchCaseQuickFix FIX = new PhpAddDefaultSwitchCaseQuickFix();

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull
    String getText() {
      return getFamilyName();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("insert.default.branch");
    }


    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      // Always offered; invoke returns without change when the caret is not inside a switch.
      return true;
    }


    private static void insertDefaultSwitchCase(Project project, PhpSwitch phpSwitch) {
      if (phpSwitch == null) return;
      // Parses a throwaway switch to obtain a ready-made default case element to insert.
      PhpCase newCase = PhpPsiElementFactory.createPhpPsiFromText(project, PhpCase.class,
                                                                  "switch(a){ default: throw new \\Exception('Unexpected value');}");
      insertSwitchCase(phpSwitch, newCase);
    }

    public static void insertSwitchCase(PhpSwitch phpSwitch, PhpCase newCase) {
      final PsiElement anchor = getAnchor(phpSwitch);
      if (anchor == null) return;

      // Only an existing case can fall through; when the anchor is the opening brace, the default
      // goes directly after it.
      if (anchor instanceof PhpCase) {
        final PhpCase anchorCase = (PhpCase)anchor;
        final GroupStatement body = PhpDuplicateSwitchCaseBodyInspection.getBody(anchorCase);
        final PsiElement lastStatement = body != null ? ArrayUtil.getLastElement(body.getStatements()) : null;

        // A missing or empty body also needs a break, since lastStatement is then null.
        boolean needBreak = !((lastStatement instanceof PhpBreak) || (lastStatement instanceof PhpReturn));

        if (needBreak) {
          addBreakAsLastStatement(anchorCase, body, lastStatement);
        }
      }
      // The new case goes after the anchor, so it becomes the last branch of the switch.
      phpSwitch.addAfter(newCase, anchor);
    }

    private static void addBreakAsLastStatement(@NotNull PhpCase phpCase,@Nullable GroupStatement body, PsiElement lastStatement) {
      // The break is parsed from a dummy switch; its enclosing statement or group is then taken
      // from that throwaway tree.
      PhpBreak phpBreak = PhpPsiElementFactory.createFromText(phpCase.getProject(), PhpBreak.class, "switch a{case 1: break;}");
      assert phpBreak != null;


      // Three cases: append after the existing last statement, replace an empty body with the
      // parsed group holding the break, or, with no body at all, insert that group right after the
      // case colon.
      if (lastStatement != null) {
        PsiElement breakStatement = phpBreak.getParent();
        assert breakStatement != null;
        assert body != null;

        body.addAfter(breakStatement, lastStatement);
      } else {
        PsiElement breakBody = PhpPsiUtil.getParentByCondition(phpBreak, GroupStatement.INSTANCEOF);
        assert breakBody != null;
        if(body != null) {
          body.replace(breakBody);
        } else {
          ASTNode colonNode = phpCase.getNode().findChildByType(PhpTokenTypes.opCOLON);
          // Without a colon there is nowhere to attach the break, so this case stays unchanged
          // while the default is still inserted after it.
          if (colonNode == null) return;
          phpCase.addAfter(breakBody, colonNode.getPsi());
        }


      }
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpSwitch phpSwitch = PhpPsiUtil.getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()), false,
                                                            PhpSwitch.INSTANCEOF);
      if (phpSwitch == null) return;

      insertDefaultSwitchCase(project, phpSwitch);
      // Flushes postponed PSI operations and unblocks the document, which the template started
      // next needs before it can edit text.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());

      runTemplate(project, editor, file);
    }


    private static void runTemplate(@NotNull Project project, Editor editor, PsiFile file) {

      // Finds the switch again from the caret after the document sync; the asserts rely on
      // insertDefaultSwitchCase having just added a default case with a non-empty body.
      PhpSwitch phpSwitch = PhpPsiUtil.getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()), false,
                                                            PhpSwitch.INSTANCEOF);
      assert phpSwitch != null;
      PhpCase defaultCaseStatement = phpSwitch.getDefaultCase();
      assert defaultCaseStatement != null;
      GroupStatement body = PhpDuplicateSwitchCaseBodyInspection.getBody(defaultCaseStatement);
      assert body != null;
      // The first statement of the new default body is the inserted throw.
      final PsiElement argumentOfInsertedCase = body.getStatements()[0];


      editor.getCaretModel().moveToOffset(argumentOfInsertedCase.getTextRange().getStartOffset());

      TemplateBuilderImpl builder = new TemplateBuilderImpl(argumentOfInsertedCase);
      // Wraps the throw in a template field whose initial value is its current text, so the user
      // can edit or accept it in place.
      builder.replaceElement(argumentOfInsertedCase, new ConstantNode(argumentOfInsertedCase.getText()));
      Template template = builder.buildInlineTemplate();

      TemplateManager.getInstance(project).startTemplate(editor, template);
    }

    @Override
    public boolean startInWriteAction() {
      // Both invoke and applyFix modify PSI, so they run inside a write action.
      return true;
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem is registered on the switch itself, and the non-strict lookup includes the
      // start element, so this finds that switch.
      final PhpSwitch phpSwitch = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, PhpSwitch.INSTANCEOF);
      if (phpSwitch == null) return;

      insertDefaultSwitchCase(project, phpSwitch);
    }

  }


  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpSwitch(final PhpSwitch switchStatement) {
        final PhpCase defaultCase = switchStatement.getDefaultCase();
        if (defaultCase == null) {
          // A switch with no cases and no opening brace is not reported, because the fix would
          // have no insertion point.
          if (getAnchor(switchStatement) != null) {
            final LocalQuickFix[] fixes =
              isOnTheFly ? new LocalQuickFix[]{PhpAddDefaultSwitchCaseQuickFix.FIX} : LocalQuickFix.EMPTY_ARRAY;

            holder.registerProblem(switchStatement, PhpBundle.message("inspection.switch.without.default.case"), fixes);
          }
        }
      }
    };
  }

  @Nullable
  private static PsiElement getAnchor(PhpSwitch phpSwitch) {
    final PhpCase[] cases = phpSwitch.getCases();
    final PhpCase lastCase = ArrayUtil.getLastElement(cases);

    if (lastCase != null) {
      return lastCase;
    }
    else {
      // With no cases the left brace is the anchor, so switch ($a) {} gets its default right after
      // the brace.
      ASTNode leftBrace = phpSwitch.getNode().findChildByType(PhpTokenTypes.chLBRACE);
      return leftBrace != null ? leftBrace.getPsi() : null;
    }
  }
}
