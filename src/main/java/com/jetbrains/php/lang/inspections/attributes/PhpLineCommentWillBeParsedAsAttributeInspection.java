/*
 * Warns, on projects whose language level lacks attribute support, about line comments starting
 * with #[, which PHP 8 would parse as an attribute instead of a comment. Each such comment gets
 * its first two characters highlighted and two fixes: switching the language level to PHP 8.0, or
 * inserting a space after the hash.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.composer.ComposerDataService;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.PhpLanguageLevelInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpLineCommentWillBeParsedAsAttributeInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    // When attributes are supported there is nothing to warn about, so an empty visitor is
    // returned.
    if (PhpLanguageFeature.ATTRIBUTES.isSupported(holder.getProject())) return PsiElementVisitor.EMPTY_VISITOR;

    return new PhpElementVisitor() {
      // Read once per visitor and passed to the language-level fix, so that fix follows the
      // Composer sync setting.
      private final boolean syncWithComposer = ComposerDataService.getInstance(holder.getProject()).syncLanguageLevel();

      @Override
      public void visitComment(@NotNull PsiComment comment) {
        if (!PhpPsiUtil.isOfType(comment, PhpTokenTypes.LINE_COMMENT)) return;
        if (comment.getText().startsWith("#[")) {
          holder.registerProblem(
            comment,
            TextRange.create(0, 2),
            PhpBundle.message("inspection.message.comment.will.be.parsed.as.attribute.starting.with.php"),
            PhpLanguageLevelInspection.getSwitchLanguageLevelQuickFix(holder.getProject(), PhpLanguageLevel.PHP800, syncWithComposer, isOnTheFly),
            PhpInsertSpaceQuickFix.INSTANCE
          );
        }
      }
    };
  }

  private static class PhpInsertSpaceQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpInsertSpaceQuickFix();

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.insert.space.after");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement element = descriptor.getStartElement();
      String text = element.getText(); // insert space after #
      // The replacement comment comes from parsing a small PHP snippet that keeps the text after
      // the first two characters, so #[foo] becomes # [foo]; only the descriptor's start element
      // is replaced.
      element.replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.LINE_COMMENT, "<?php\n # [" + text.substring(2)));
    }
  }
}
