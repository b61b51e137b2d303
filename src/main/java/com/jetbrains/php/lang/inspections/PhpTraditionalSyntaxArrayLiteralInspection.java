/*
 * Flags array literals written with the array keyword, but only when the project's configured
 * language level supports short array syntax. Only the outermost traditional-syntax array in a
 * nest is reported, and the problem is anchored on its array keyword token. A single quick fix is
 * attached to each report, and it hands the work to the short-syntax conversion intention.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.intentions.array.PhpConvertToShortArraySyntaxIntention;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpTraditionalSyntaxArrayLiteralInspection extends PhpInspection {
  /**
   * One shared fix instance, and through it one converter, serves every problem this inspection
   * registers.
   */
  public static final LocalQuickFix[] FIXES = new LocalQuickFix[]{
    new PhpConvertToShortArrayQuickFix()
  };

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
        // Because nested traditional arrays are skipped, a whole array(array(1)) tree produces one
        // report, and the conversion handles it from the outer node.
        if (!expression.isShortSyntax() && // it is traditional syntax expression
            isTopMost(expression)) { // it is top-most array creation expression
          // The level comes from the project configuration, so every file in the project is judged
          // by the same setting.
          PhpLanguageLevel preferableLanguageLevel = PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel();
          if (preferableLanguageLevel.hasFeature(PhpLanguageFeature.SHORT_ARRAY_SYNTAX)) { // short array syntax supported
            final PsiElement arrayKw = expression.getFirstChild();
            // The problem is registered only when the first child really is the array keyword
            // token, otherwise nothing is reported.
            if (PhpPsiUtil.isOfType(arrayKw, PhpTokenTypes.kwARRAY)) {
              holder.registerProblem(arrayKw, getProblemDescription(), FIXES);
            }
          }
        }
      }
    };
  }

  private static boolean isTopMost(ArrayCreationExpression expression) {
    // Only an enclosing array in traditional syntax counts, so array(1) nested inside a short [
    // ... ] literal is still reported on its own.
    return PhpPsiUtil.getParentByCondition(expression, element -> element instanceof ArrayCreationExpression && !((ArrayCreationExpression)element).isShortSyntax()) == null;
  }

  @InspectionMessage
  private static String getProblemDescription() {
    return PhpBundle.message("inspection.traditional.syntax.array.literal.detected");
  }

  static class PhpConvertToShortArrayQuickFix implements LocalQuickFix {
    private final PhpConvertToShortArraySyntaxIntention converter = new PhpConvertToShortArraySyntaxIntention();

    @Override
    public @NotNull String getName() {
      return PhpBundle.message("intention.name.convert.array.syntax.to.short");
    }

    @Override
    public @NotNull String getFamilyName() {
      // The family name is taken from the intention, so the fix groups with it.
      return converter.getFamilyName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The converter receives whichever text editor is currently selected, together with the
      // element the descriptor points at, which is the reported array keyword.
      final Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();

      final PsiElement element = descriptor.getPsiElement();
      // The descriptor's element can be null, and in that case the fix does nothing.
      if (element != null) {
        converter.invoke(project, editor, element);
      }
    }
  }
}
