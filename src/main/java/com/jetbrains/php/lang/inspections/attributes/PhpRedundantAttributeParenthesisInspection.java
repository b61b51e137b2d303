/*
 * Flags PHP attributes written with an empty pair of parentheses, such as #[Foo()], and offers a
 * fix that deletes them. The visitor looks for the opening and closing parenthesis tokens among
 * the attribute's direct children. It reports only when both tokens exist and there is no first
 * argument. The fix repeats that lookup on the reported attribute and removes everything from one
 * token to the other.
 */
package com.jetbrains.php.lang.inspections.attributes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpRedundantAttributeParenthesisInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpAttribute(PhpAttribute attribute) {
        PsiElement lParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chLPAREN);
        PsiElement rParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chRPAREN);
        // An attribute without parentheses, like #[Foo], has nothing redundant.
        if (lParen == null || rParen == null) return;
        // Any first argument, as in #[Foo(1)], makes the parentheses needed.
        if (attribute.getParameter(0) != null) return;

        // The highlight runs from the start of the opening parenthesis to the end of the closing
        // one, with both offsets taken relative to the attribute and shown in the unused-symbol
        // style.
        holder.registerProblem(
          attribute,
          PhpBundle.message("inspection.message.redundant.parenthesis"),
          ProblemHighlightType.LIKE_UNUSED_SYMBOL,
          TextRange.create(lParen.getTextRangeInParent().getStartOffset(), rParen.getTextRangeInParent().getEndOffset()),
          PhpRemoveParenthesisQuickFix.INSTANCE
        );
      }
    };
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Attributes exist only from PHP 8.0 on.
    return PhpLanguageLevel.PHP800;
  }

  private static class PhpRemoveParenthesisQuickFix implements LocalQuickFix {

    static final LocalQuickFix INSTANCE = new PhpRemoveParenthesisQuickFix();

    @IntentionFamilyName
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.parenthesis");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the attribute itself, so the start element is the attribute
      // whose parentheses are looked up again.
      PsiElement attribute = descriptor.getStartElement();
      PsiElement lParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chLPAREN);
      PsiElement rParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chRPAREN);
      // deleteChildRange removes both tokens and everything between them, including whitespace, so
      // #[Foo( )] becomes #[Foo].
      attribute.deleteChildRange(lParen, rParen);
    }
  }
}
