/*
 * Quick fix that regenerates a function's PHPDoc comment. It finds the comment either among the
 * ancestors of the problem element or as the doc comment of the enclosing function, builds a
 * replacement with PhpFunctionDocCommentUpdater, swaps it in and turns fully qualified names in it
 * into imports.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;

import org.jetbrains.annotations.NotNull;

public class UpdatePhpDocQuickFix implements LocalQuickFix {
  @Override
  public @NotNull String getFamilyName() {
    return PhpBundle.message("list.item.update.phpdoc.comment");
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getPsiElement();
    PhpDocComment original = PhpPsiUtil.<PhpDocComment>getParentByCondition(element, false, PhpDocComment.INSTANCEOF);
    if (original == null) {
      Function function = PhpPsiUtil.getParentByCondition(element, Function.INSTANCEOF);
      if (function != null) {
        original = function.getDocComment();
      }
    }

    if (original != null) {
      Method method = ObjectUtils.tryCast(original.getOwner(), Method.class);
      // The third argument is true for every owner except an abstract method, so functions and
      // concrete methods both pass true.
      PhpDocComment newComment = new PhpFunctionDocCommentUpdater(original.getProject(), original,
                                                                  method == null || !method.isAbstract()).constructUpdatedComment();
      // A null comment from the updater leaves the file unchanged.
      if (newComment == null) {
        return;
      }

      PsiElement replacedDocComment = original.replace(newComment);
      // Runs on the element that replace returns, because newComment itself is not part of the
      // file.
      PhpDocUtil.replaceFqnsWithImports(replacedDocComment);
    }
  }
}
