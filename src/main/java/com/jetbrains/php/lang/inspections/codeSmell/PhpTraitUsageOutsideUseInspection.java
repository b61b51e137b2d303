/*
 * Reports a class reference that resolves only to traits when it is used outside a trait use rule,
 * where PHP cannot treat a trait as a class. References that are part of a larger member
 * reference, an import or a trait use are skipped, as are special names. Every definition found in
 * the index for the name must be a trait for a report.
 */
package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpTraitUsageOutsideUseInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassReference(ClassReference classReference) {
        PsiElement parent = classReference.getParent();
        // A PhpReference parent covers member access such as T::method(), PhpUse covers import
        // statements, and PhpTraitUseRule is the legitimate use T; inside a class.
        if (parent instanceof PhpReference || parent instanceof PhpUse || parent instanceof PhpTraitUseRule) {
          return;
        }

        // Special names such as self, static and parent do not name a declared class and are
        // skipped.
        if (PhpLangUtil.isClassNameSpecial(classReference.getName())) {
          return;
        }

        final Collection<PhpClass> classes = PhpIndex.getInstance(holder.getProject()).getAnyByFQN(classReference.getFQN());
        // An empty result means the name is unresolved and gets no report; if any definition with
        // the same FQN is not a trait, the reference may be valid and is also left alone.
        if (!classes.isEmpty() && ContainerUtil.and(classes, classItem -> classItem.isTrait())) {
          holder.registerProblem(classReference, PhpBundle.message("inspection.message.trait.usage"));
        }
      }
    };
  }
}
