/*
 * Inspection that reports a type listed more than once in the type of a @param, @return or
 * @property PHPDoc tag. The visitor passes only those three tag kinds to checkTag. checkTag walks
 * the tag's PhpDocType children in order and flags each one whose PhpType was already seen. The
 * shared quick fix removes the flagged element through
 * PhpCodeEditUtil.removeStatementWithDelivery, together with the DOC_PIPE token type.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocPropertyTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocReturnTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpDocDuplicateTypeInspection extends PhpInspection {
  /**
   * One stateless fix instance shared by every reported problem.
   */
  static final LocalQuickFix REMOVE_PHP_DOC_REDUNDANT_TYPE_FIX = new RemovePhpDocRedundantTypeQuickFix();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpDocTag(PhpDocTag tag) {
        if (tag instanceof PhpDocParamTag || tag instanceof PhpDocReturnTag || tag instanceof PhpDocPropertyTag) {
          checkTag(tag, holder);
        }
      }
    };
  }

  private static void checkTag(PhpDocTag tag, ProblemsHolder holder) {
    @NotNull List<PhpDocType> children = PhpPsiUtil.getChildren(tag, PhpDocType.INSTANCEOF);
    // Duplicates are detected by PhpType equality on getType(), not by the element text.
    Set<PhpType> typeSet = new THashSet<>();
    for (PhpDocType phpDocType : children) {
      // add returns false for a repeat, so only later occurrences are reported. For A|B|A, A and B
      // are added, and only the second A is flagged.
      if (!typeSet.add(phpDocType.getType())) {
        // The message includes the text of the duplicate type element.
        holder.registerProblem(phpDocType, PhpBundle.message("inspection.duplicate.phpdoc.type.problem", phpDocType.getText()),
                               REMOVE_PHP_DOC_REDUNDANT_TYPE_FIX);
      }
    }
  }

  public static class RemovePhpDocRedundantTypeQuickFix implements LocalQuickFix {

    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("inspection.duplicate.phpdoc.type.fix");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      final PsiElement phpDocTag = descriptor.getPsiElement();
      // A null element means there is nothing to remove.
      if (phpDocTag == null) {
        return;
      }

      PhpCodeEditUtil.removeStatementWithDelivery(phpDocTag, PhpDocTokenTypes.DOC_PIPE);
    }
  }
}
