/*
 * Reports each short echo open tag in a PHP file and offers to rewrite every one of them as a full
 * PHP open tag followed by an echo keyword. Both reporting and fixing gather the tags through
 * PhpShortOpenTagInspection.collectOpenTagsByCondition, filtered to echo opening tags, so both see
 * the same set of tags.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpShortOpenEchoTagInspection extends PhpInspection {

  /**
   * The fix is stateless, so one instance is shared by all reports.
   */
  private static final LocalQuickFix QUICK_FIX = new PhpReplaceShortTagWithPhpEchoTagQuickFix();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(final PhpFile phpFile) {
        PhpShortOpenTagInspection.collectOpenTagsByCondition(phpFile, element -> PhpPsiUtil.isOfType(element, PhpTokenTypes.PHP_ECHO_OPENING_TAG))
          .forEach(tag ->
            holder.registerProblem(
              tag,
              PhpBundle.message("inspection.php.short.echo.open.tag.description"),
              QUICK_FIX
            )
          );
      }
    };
  }

  private static class PhpReplaceShortTagWithPhpEchoTagQuickFix implements LocalQuickFix {
    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.all.occurrences.with.php.echo");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Built once, before the loop, and used as the replacement for each tag.
      PsiElement openingTag = PhpPsiElementFactory.createFromText(project, PhpTokenTypes.PHP_OPENING_TAG, "<?php");

      // The fix does not look at which tag was reported; it walks every echo tag in the containing
      // file.
      PhpShortOpenTagInspection
        .collectOpenTagsByCondition(descriptor.getStartElement().getContainingFile(), element -> PhpPsiUtil.isOfType(element, PhpTokenTypes.PHP_ECHO_OPENING_TAG))
        .forEach(tag -> {
          // The short tag stands in for an echo, so the echo statement after it is the one that
          // needs the keyword.
          PhpEchoStatement echoStatement = (PhpEchoStatement) PhpPsiUtil.getNextSiblingByCondition(tag, element -> element instanceof PhpEchoStatement);
          if (echoStatement != null) {
            // The keyword goes in before the statement's first child, and only then is the tag
            // swapped, so <?= $x ?> becomes <?php echo $x ?>. A tag with no echo statement after
            // it is left as it is.
            echoStatement.addBefore(PhpPsiElementFactory.createFromText(tag.getProject(), PhpTokenTypes.kwECHO, "echo"), echoStatement.getFirstChild());
            tag.replace(openingTag);
          }
        });
    }
  }
}
