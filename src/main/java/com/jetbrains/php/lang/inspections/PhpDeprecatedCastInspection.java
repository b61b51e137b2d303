/*
 * Marks two PHP cast forms as deprecated once the project's language level reaches the version
 * that deprecated them: the unset cast from PHP 7.2, and a float cast spelled with the real
 * keyword from PHP 7.4. The visitor chooses the cast kind and its threshold.
 * checkCastExpressionDeprecation compares that threshold with the configured level and reports
 * with deprecated styling. Only the real cast gets a quick fix, and isRealCast is shared by the
 * visitor and the fix so both apply the same test for that spelling.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeprecatedCastInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder,
                                                 boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpUnaryExpression(UnaryExpression expression) {
        PsiElement operation = expression.getOperation();

        // The unset cast is tested first and reported with no quick fix, since the varargs array
        // is left empty.
        if (PhpPsiUtil.isOfType(operation, PhpTokenTypes.opUNSET_CAST)) {
          checkCastExpressionDeprecation(holder, operation, PhpLanguageLevel.PHP720);
        }
        else if (isRealCast(operation)) {
          checkCastExpressionDeprecation(holder, operation, PhpLanguageLevel.PHP740, PhpReplaceWithFloatCastQuickFix.INSTANCE);
        }
      }
    };
  }

  private static void checkCastExpressionDeprecation(@NotNull ProblemsHolder holder,
                                                     @NotNull PsiElement operation,
                                                     @NotNull PhpLanguageLevel levelStartingFromCastIsDeprecated,
                                                     LocalQuickFix... quickFixes) {
    // The level is read from the project configuration on each check, so changing it changes the
    // results of the next pass.
    PhpLanguageLevel currentLanguageLevel = PhpProjectConfigurationFacade.getInstance(operation.getProject()).getLanguageLevel();

    if (currentLanguageLevel.isAtLeast(levelStartingFromCastIsDeprecated)) {
      // The message receives the cast's own text and the threshold's display name, so users see
      // the exact spelling they wrote.
      holder.registerProblem(operation,
                             PhpBundle.message("inspection.deprecated.cast", operation.getText(), levelStartingFromCastIsDeprecated.getPresentableName()),
                             ProblemHighlightType.LIKE_DEPRECATED,
                             quickFixes);
    }
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    // Matches the lowest threshold the visitor uses, 7.2 for the unset cast.
    return PhpLanguageLevel.PHP720;
  }

  @Contract("null -> false")
  private static boolean isRealCast(PsiElement operation) {
    if (!PhpPsiUtil.isOfType(operation, PhpTokenTypes.opFLOAT_CAST)) {
      return false;
    }
    // The range is relative to the token text, which can hold more than the keyword, such as the
    // parentheses; a null range means no keyword was located, and the token is not treated as a
    // real cast.
    TextRange castRange = PhpAnnotatorVisitor.getCastKeywordRange(operation);
    if (castRange == null) {
      return false;
    }
    String castTypeName = castRange.substring(operation.getText());
    // Compared ignoring case, so (REAL) and (Real) both match, while (double) gives false.
    return castTypeName.equalsIgnoreCase("real");
  }

  private static class PhpReplaceWithFloatCastQuickFix implements LocalQuickFix {
    static final LocalQuickFix INSTANCE = new PhpReplaceWithFloatCastQuickFix();

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with.float.cast.quick.fix.family.name");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Walks up from the reported cast token to a unary expression and rechecks that it is still
      // a real cast, so an edited tree yields null instead of rewriting some other expression.
      UnaryExpression expression =
        (UnaryExpression)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(),
                                                         element -> element instanceof UnaryExpression &&
                                                                    isRealCast(((UnaryExpression)element).getOperation()));
      if (expression == null) {
        return;
      }
      PhpPsiElement value = expression.getValue();
      if (value == null) {
        return;
      }
      // Only the operand's text is kept, so (real)$x and (real) $x both become (float)$x.
      String replacementTemplate = "(float)" + value.getText();
      expression.replace(PhpPsiElementFactory.createPhpPsiFromText(project, UnaryExpression.class, replacementTemplate));
    }
  }
}
