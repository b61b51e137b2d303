/*
 * Reports declarations of a function named __autoload, in any letter case, as deprecated before
 * PHP 8.0 and prohibited from 8.0 on. When the declaration has exactly one parameter, the report
 * carries a quick fix. That fix rewrites the declaration as an spl_autoload_register call whose
 * anonymous function reuses that parameter and the original body. The two overrides supply the
 * base inspection class with a PHP 8 severity and a minimum language level.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpDeprecatedAutoloadDeclarationInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpFunction(Function function) {
        PsiElement nameNode = function.getNameIdentifier();
        // Without a name identifier there is no element to report on, so such functions are
        // skipped.
        if (nameNode == null || !"__autoload".equalsIgnoreCase(function.getName())) {
          return;
        }

        // Only the message text depends on the level; no highlight type is passed with either
        // report below.
        final String message = PhpLanguageLevel.current(function.getProject()).isAtLeast(PhpLanguageLevel.PHP800) 
                               ? PhpBundle.message("inspection.message.prohibited.autoload.declaration")
                               : PhpBundle.message("inspection.message.deprecated.autoload.declaration");

        // the quick fix turns the single parameter into the parameter of the registered callback
        if (function.getParameters().length == 1) {
          holder.registerProblem(nameNode, message,
                                 PhpReplaceWithSplAutoloadRegisterCallQuickFix.REPLACE_WITH_SPL_AUTOLOAD_CALL_FIX);
        } else {
          holder.registerProblem(nameNode, message);
        }
      }
    };
  }

  @Nullable
  @Override
  protected ProblemHighlightType getPhp8CustomSeverity() {
    // Overrides the base hook with ERROR, in line with the prohibited message used from PHP 8.0.
    return ProblemHighlightType.ERROR;
  }

  @Nullable
  @Override
  protected PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP720;
  }

  private static class PhpReplaceWithSplAutoloadRegisterCallQuickFix implements LocalQuickFix {
    private static final LocalQuickFix REPLACE_WITH_SPL_AUTOLOAD_CALL_FIX = new PhpReplaceWithSplAutoloadRegisterCallQuickFix();

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.spl.autoload.register.call");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
      // The problem was registered on the name identifier, so its parent should be the function;
      // if the tree has changed and it is not, the fix does nothing.
      Function autoloadMethod = ObjectUtils.tryCast(problemDescriptor.getStartElement().getParent(), Function.class);

      if (autoloadMethod == null) {
        return;
      }

      Parameter param = autoloadMethod.getParameter(0);

      if (param == null) {
        return;
      }

      // The first GroupStatement child is the braced body; its text, braces included, becomes the
      // closure body.
      PsiElement content = PhpPsiUtil.getChildByCondition(autoloadMethod, GroupStatement.INSTANCEOF);
      if (content == null) {
        return;
      }

      // For function __autoload($c) { require $c; } this builds function ($c) { require $c; }, and
      // the whole declaration becomes spl_autoload_register(function ($c) { require $c; });. The
      // parameter's full text is reused, so whatever it contains is carried over.
      String autoloadCallback = String.format("function (%s) %s", param.getText(), content.getText());
      autoloadMethod.replace(PhpPsiElementFactory.createStatement(project, "spl_autoload_register(" + autoloadCallback + ");"));
    }
  }
}
