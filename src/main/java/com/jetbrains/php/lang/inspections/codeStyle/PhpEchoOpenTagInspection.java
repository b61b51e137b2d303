/*
 * Flags echo statements that directly follow a full "<?php" opening tag and offers to turn them
 * into the short echo tag form. The visitor runs once per PHP file, passes isOpenEchoTag as the
 * predicate to the shared open-tag collector, and registers a problem on each match. The quick fix
 * collects every match again in the reported element's file, not only the reported one. It then
 * rewrites each match by trimming line breaks and a trailing semicolon, swapping the opening tag,
 * and deleting the echo keyword.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpEchoStatement;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpEchoOpenTagInspection extends PhpInspection {

  private static final LocalQuickFix QUICK_FIX = new PhpConvertToShortEchoTagQuickFix();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(PhpFile file) {
        PhpShortOpenTagInspection.collectOpenTagsByCondition(file, element -> isOpenEchoTag(element))
          .forEach(tag -> holder.registerProblem(tag, PhpBundle.message("inspection.php.open.echo.tag.inspection.display.name"),
                                                 QUICK_FIX));
      }
    };
  }

  /**
   * True only for an echo statement whose previous sibling, skipping whitespace, is an opening tag
   * with text exactly "<?php". textMatches compares exact text, so a tag spelled "<?PHP" is not
   * matched.
   */
  private static boolean isOpenEchoTag(PsiElement element) {
    if (element instanceof PhpEchoStatement) {
      PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true);
      return PhpPsiUtil.isOfType(prev, PhpTokenTypes.PHP_OPENING_TAG) &&
             prev.textMatches("<?php");
    }
    return false;
  }

  private static class PhpConvertToShortEchoTagQuickFix implements LocalQuickFix {

    @Override
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("replace.all.occurrences.with.short.php.echo");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Built once before the loop from the text "?> <?=" as an element of the echo-opening-tag
      // type, then used as the replacement for every matched tag.
      PsiElement shortEchoTag =
        PhpPsiElementFactory.createFromText(project, PhpTokenTypes.PHP_ECHO_OPENING_TAG, "?> <?=");
      // Rewrites all matching statements in the file, as the family name says, so one invocation
      // converts every occurrence.
      PhpShortOpenTagInspection.collectOpenTagsByCondition(descriptor.getPsiElement().getContainingFile(),
                                                           element -> isOpenEchoTag(element))
        .forEach(tag -> {
          // Here tag is the echo statement itself, and this is the "<?php" tag that isOpenEchoTag
          // found before it.
          PsiElement phpOpenTag = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(tag, true);
          // The statement's first child; it is deleted last so that only the echoed value remains
          // after the short tag.
          PsiElement echo = tag.getFirstChild();
          if (phpOpenTag != null && echo != null) {
            PsiElement betweenPhpTagEcho = phpOpenTag.getNextSibling();
            // Only the sibling directly after "<?php" is checked, and only whitespace containing a
            // line break is dropped, so "<?php\necho $x;" joins onto one line while a single space
            // is kept.
            if (betweenPhpTagEcho instanceof PsiWhiteSpace && StringUtil.containsLineBreak(betweenPhpTagEcho.getText())) {
              betweenPhpTagEcho.delete();
            }
            // When the echo is the last statement before "?>", the semicolon is removed; for
            // example "<?php echo $x; ?>" ends with "$x ?>".
            if (PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(tag, true), PhpTokenTypes.PHP_CLOSING_TAG)) {
              PsiElement semicolon = tag.getLastChild();
              if (PhpPsiUtil.isOfType(semicolon, PhpTokenTypes.opSEMICOLON)) {
                semicolon.delete();
              }
              PsiElement whiteSpace = tag.getNextSibling();
              // A line break between the statement and the closing tag is removed as well, keeping
              // the short tag on one line.
              if (whiteSpace instanceof PsiWhiteSpace && StringUtil.containsLineBreak(whiteSpace.getText())) {
                whiteSpace.delete();
              }
            }
            // The surrounding edits are done first, while phpOpenTag and tag are still in place to
            // navigate from.
            phpOpenTag.replace(shortEchoTag);
            echo.delete();
          }
        });
    }
  }
}
