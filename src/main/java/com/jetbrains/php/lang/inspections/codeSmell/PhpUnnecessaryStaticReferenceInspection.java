/*
 * Reports a `static` class reference inside a final class and offers to replace it with that
 * class's own name. The visitor ignores other class references and looks up the nearest enclosing
 * class. It reports only when that class is final, passing the class name to the quick fix at
 * report time; the fix then swaps the reported reference for a new one built from that name.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpUnnecessaryStaticReferenceInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        // Only the `static` keyword form is checked; named class references are left alone.
        if (!PhpAnnotatorVisitor.isStaticKeywordClassReference(classReference)) return;

        PhpClass containingClass = PhpPsiUtil.getParentByCondition(classReference, PhpClass.INSTANCEOF);
        // References outside any class, or in a class that can still be extended, are not
        // reported.
        if (containingClass == null || !containingClass.isFinal()) return;

        holder.registerProblem(classReference,
                               PhpBundle.message("inspection.message.redundant.static.in.final.class"),
                               new PhpReplaceWithCurrentClassNameQuickFix(containingClass.getName()));
      }
    };
  }

  private static class PhpReplaceWithCurrentClassNameQuickFix implements LocalQuickFix {
    /**
     * Captured when the problem is reported, so the fix uses the name as it was at that moment.
     */
    private final @NotNull String myClassName;

    private PhpReplaceWithCurrentClassNameQuickFix(@NotNull String className) {
      myClassName = className;
    }

    @IntentionFamilyName
    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myClassName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The start element is the reported class reference itself.
      descriptor
        .getStartElement()
        .replace(PhpPsiElementFactory.createClassReference(project, myClassName));
    }
  }
}
