/*
 * Reports PHP files whose leading statement group has no strict_types declare directive,
 * highlighting the opening PHP tag. The check runs only when the language level supports scalar
 * type hints. It applies only if nothing but a shebang comes before the opening tag. The quick fix
 * inserts declare(strict_types=1); right after that tag.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpMissingStrictTypesDeclarationInspection extends PhpInspection {
  /**
   * The fix keeps no state, so one instance is shared by all reported problems.
   */
  private static final PhpAddStrictTypesDeclarationQuickFix QUICK_FIX = new PhpAddStrictTypesDeclarationQuickFix();

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFile(PhpFile file) {
        if (!PhpLanguageFeature.SCALAR_TYPE_HINTS.isSupported(holder.getProject())) return;

        // Only the file's first child is examined, so the opening tag and the declares must sit
        // directly in that group.
        final PsiElement groupStatement = file.getFirstChild();
        PsiElement phpOpeningTag = PhpPsiUtil.getChildOfType(groupStatement, PhpTokenTypes.PHP_OPENING_TAG);
        if (phpOpeningTag == null) return;

        PsiElement prevSibling = phpOpeningTag.getPrevSibling();
        // Files with other content before the opening tag, apart from a shebang line, are not
        // reported.
        if (prevSibling != null && !PhpAnnotatorVisitor.isShebang(prevSibling)) return;

        List<Declare> declares = PhpPsiUtil.getChildren(groupStatement, Declare.INSTANCEOF);
        // A problem is reported only if none of the declares in the group has a strict_types
        // directive. This includes the case where the group has no declares at all.
        if (declares.stream().map(DeclareImpl::getStrictTypesDirective).noneMatch(Objects::nonNull)) {
          holder.registerProblem(phpOpeningTag,
                                 PhpBundle.message("inspection.missing.strict.types.declaration"),
                                 QUICK_FIX);
        }
      }
    };
  }

  private static final class PhpAddStrictTypesDeclarationQuickFix extends PhpQuickFixBase {
    @Override
    public @Nls @NotNull String getFamilyName() {
      return PhpBundle.message("inspection.missing.strict.types.declaration.add.declaration");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      PsiElement phpOpeningTag = descriptor.getPsiElement();
      // The statement is built from text by the PSI factory, so the fix works on real parsed
      // nodes.
      Statement declare = PhpPsiElementFactory.createStatement(project, "declare(strict_types=1);");
      // The range starts at the node before the statement, so that node is copied after the
      // opening tag together with the declare.
      phpOpeningTag.getParent().addRangeAfter(declare.getPrevSibling(), declare, phpOpeningTag);
    }
  }
}
