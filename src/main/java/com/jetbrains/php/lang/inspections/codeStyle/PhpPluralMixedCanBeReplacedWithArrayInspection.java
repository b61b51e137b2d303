/*
 * Reports a PHPDoc type that is a plural of mixed and offers array with one plural level fewer.
 * The visitor strips the plural levels from the doc type's single type string and checks whether
 * mixed remains; the suggested text is built once and goes both into the message and into the
 * quick fix, which swaps the reported doc type for one parsed from that text.
 */
package com.jetbrains.php.lang.inspections.codeStyle;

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
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpPluralMixedCanBeReplacedWithArrayInspection extends PhpInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpDocType(PhpDocType docType) {
        // getOnlyItem gives null unless exactly one type is present, so a union such as int|string
        // is never reported.
        String type = ContainerUtil.getOnlyItem(docType.getType().getTypes());
        if (type == null) {
          return;
        }
        int dimension = PhpType.getPluralDimension(type);

        // A non-plural type has dimension zero and is skipped here.
        if (dimension <= 0) {
          return;
        }

        String singular = PhpType.unpluralize(type, dimension);

        if (PhpType.isMixedType(singular)) {
          // Array itself stands for one plural level, so dimension 1 gives array pluralised zero
          // times and dimension 2 gives array pluralised once.
          String arrayToReplace = PhpType.pluralise("array", dimension - 1);
          holder.registerProblem(docType,
                                 PhpBundle.message("inspection.message.can.be.replaced.with", arrayToReplace),
                                 new PhpReplaceWithArrayDocTypeQuickFix(arrayToReplace));
        }
      }
    };
  }

  private static class PhpReplaceWithArrayDocTypeQuickFix implements LocalQuickFix {
    @NotNull
    private final String myDocType;

    private PhpReplaceWithArrayDocTypeQuickFix(@NotNull String docType) {
      myDocType = docType;
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("php.replace.with", myDocType);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The reported start element is the doc type itself, so it is swapped wholesale for a new
      // doc type built from the stored text.
      descriptor.getStartElement().replace(PhpPsiElementFactory.createPhpDocType(project, myDocType));
    }
  }
}
