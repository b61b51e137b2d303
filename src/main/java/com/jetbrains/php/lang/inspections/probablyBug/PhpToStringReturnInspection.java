/*
 * Reports __toString methods in concrete, non-trait classes whose inferred global return type
 * cannot be a string. The problem is attached to the method's name identifier.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;

public class PhpToStringReturnInspection extends PhpInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethod(Method method) {
        if (!PhpLangUtil.equalsMethodNames(method.getNameCS(), "__toString")) return;
        PhpClass aClass = method.getContainingClass();
        // Abstract classes and traits are skipped, and so are methods with no containing class.
        if (aClass == null || aClass.isAbstract() || aClass.isTrait()) return;

        PhpType type = method.getGlobalType();
        // An ambiguous type passes, and so does any type that string is a subtype of, such as
        // string|null. A type that excludes string, such as int, is reported.
        if (type.isAmbiguous() || PhpType.isSubType(PhpType.STRING, type)) return;
        PsiElement namePsiElement = method.getNameIdentifier();

        // Without a name identifier there is no element to attach the problem to.
        if (namePsiElement == null) return;
        holder.registerProblem(namePsiElement, PhpBundle.message("inspection.message.tostring.method.must.return.string"));
      }
    };
  }
}
