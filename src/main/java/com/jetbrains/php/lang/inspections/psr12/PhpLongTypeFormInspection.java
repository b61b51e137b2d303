/*
 * Flags PHPDoc types written as integer or boolean and offers a fix that swaps them for int or
 * bool. The visitor checks each doc type's name against LONG_TYPES and attaches one shared fix,
 * which replaces the flagged element with a freshly created doc type.
 */
package com.jetbrains.php.lang.inspections.psr12;

import com.intellij.codeInspection.CleanupLocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpLongTypeFormInspection extends PhpInspection implements CleanupLocalInspectionTool {
  /**
   * Matching uses the exact type name, so case matters: "Integer" is not in the set and is not
   * reported.
   */
  private static final Set<String> LONG_TYPES = ContainerUtil.newHashSet("integer", "boolean");

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      // One fix instance per visitor, reused for every problem it registers.
      private final LocalQuickFix QUICK_FIX = PhpConvertToShortFormQuickFix.createInstance();

      @Override
      public void visitPhpDocType(PhpDocType type) {
        if (LONG_TYPES.contains(type.getName())) {
          holder.registerProblem(type,
                                 PhpBundle.message("inspection.message.psr.short.form.type.keywords.should.be.used"),
                                 QUICK_FIX);
        }
      }
    };
  }

  private static final class PhpConvertToShortFormQuickFix implements LocalQuickFix {
    @Nls(capitalization = Nls.Capitalization.Sentence)
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("psr.12.convert.to.short.form");
    }


    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The cast holds because problems are only registered on PhpDocType elements; any name other
      // than "integer" maps to "bool", which matches only while the set holds just these two
      // names.
      descriptor.getPsiElement().replace(
        PhpPsiElementFactory.createPhpDocType(project, "integer".equals(((PhpDocType)descriptor.getPsiElement()).getName()) ? "int" : "bool"));
    }

    private static PhpConvertToShortFormQuickFix createInstance() {
      return new PhpConvertToShortFormQuickFix();
    }
  }
}
