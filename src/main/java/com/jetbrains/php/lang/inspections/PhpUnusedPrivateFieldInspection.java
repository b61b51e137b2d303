/*
 * Reports private fields that have no references inside their containing class, and offers to
 * delete the field together with its PhpDoc. Because the reference search covers only the
 * containing class, fields in traits and in classes that use traits are skipped. The public
 * isFieldUsed overload takes a FindProcessor, so callers can decide which references count as
 * uses.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.util.CommonProcessors;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;

import org.jetbrains.annotations.NotNull;

public class PhpUnusedPrivateFieldInspection extends PhpInspection {
  private static final PhpRemoveFieldQuickFix FIX = new PhpRemoveFieldQuickFix();

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpField(Field field) {
        PsiElement namePsiElement = field.getNameIdentifier();
        // A field without a name identifier has nothing to anchor the warning to, so no problem is
        // registered.
        if (namePsiElement == null) {
          return;
        }

        // Only private fields are checked, because the search scope is the class body and other
        // fields could be used from outside it.
        if (field.getModifier().isPrivate()) {
          PhpClass containingClass = field.getContainingClass();
          // This repeats the exclusions in isFieldUsed, but here those fields produce no report at
          // all rather than being treated as used.
          if (containingClass == null || containingClass.isTrait() || containingClass.hasTraitUses()) {
            return;
          }
          if (!isFieldUsed(field)) {
            holder.registerProblem(namePsiElement, PhpBundle.message("inspection.message.unused.private.property.ref"),
                                   ProblemHighlightType.LIKE_UNUSED_SYMBOL, FIX);
          }
        }
      }
    };
  }

  private static boolean isFieldUsed(@NotNull Field field) {
    // The processor accepts every reference, so the first reference found inside the class counts
    // as a use.
    return isFieldUsed(field, new CommonProcessors.FindProcessor<PsiReference>() {
      @Override
      protected boolean accept(PsiReference reference) {
        return true;
      }
    });
  }

  public static boolean isFieldUsed(@NotNull Field field, CommonProcessors.FindProcessor<PsiReference> finder) {
    PhpClass containingClass = field.getContainingClass();
    if (containingClass != null && !containingClass.isTrait() && !containingClass.hasTraitUses()) {
      return PhpPsiUtil.hasReferencesInSearchScope(new LocalSearchScope(containingClass), field, finder);
    }
    // A null class, a trait, or a class that uses traits is reported as used, so callers never
    // treat such a field as removable.
    return true;
  }

  private static class PhpRemoveFieldQuickFix implements LocalQuickFix {
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.remove.unused.property");
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Walks up from the highlighted name identifier to its Field, and returns without changes
      // when none is found.
      Field field = (Field)PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Field.INSTANCEOF);
      if (field == null) {
        return;
      }
      // Deletes the field along with its PhpDoc comment rather than only the name element.
      PhpMoveClassMemberBase.removeFieldWithPhpDoc(field);
    }
  }
}
