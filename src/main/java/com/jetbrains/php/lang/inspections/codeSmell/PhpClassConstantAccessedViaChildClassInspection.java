package com.jetbrains.php.lang.inspections.codeSmell;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Reports "Child::CONSTANT" where the constant is declared in a parent class of Child: naming the declaring class
 * says where the value comes from. The fix names it.
 */
public class PhpClassConstantAccessedViaChildClassInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpClassConstantReference(ClassConstantReference reference) {
        // Only a named class; "$object::CONSTANT" and other expressions are skipped.
        if (!(reference.getClassReference() instanceof ClassReference)) return;
        ClassReference classReference = (ClassReference)reference.getClassReference();
        String name = classReference.getName();
        // self, static and parent name the class by relation rather than by name, so they are left
        // as written.
        if (name == null || PhpLangUtil.isSelfReference(classReference) || "static".equalsIgnoreCase(name) || PhpLangUtil.isParentReference(classReference)) return;
        PsiElement resolved = reference.resolve();
        // Only class constants; any other field reached this way is skipped.
        if (!(resolved instanceof Field) || !((Field)resolved).isConstant()) return;
        PhpClass declaring = ((Field)resolved).getContainingClass();
        PsiElement referenced = classReference.resolve();
        // Nothing to report when the written class declares the constant itself; constants
        // declared in an interface are not reported either.
        if (declaring == null || !(referenced instanceof PhpClass) || referenced == declaring || declaring.isInterface()) return;
        // The fix holds the declaring class's fully qualified name as it is now and writes that
        // name when applied.
        holder.registerProblem(reference, PhpBundle.message("inspection.message.class.constant.accessed.via.child.class", declaring.getName()),
                               ProblemHighlightType.WEAK_WARNING, new PhpUseDeclaringClassQuickFix(declaring.getFQN()));
      }
    };
  }

  /** Replaces the class reference with a reference to the class of the fully qualified name. */
  public static void replaceWithClassReference(@NotNull PhpExpression classReference, @NotNull String classFqn) {
    classReference.replace(PhpPsiElementFactory.createClassReference(classReference.getProject(), classFqn));
  }

  private static final class PhpUseDeclaringClassQuickFix implements LocalQuickFix {
    private final String myClassFqn;

    private PhpUseDeclaringClassQuickFix(@NotNull String classFqn) {
      myClassFqn = classFqn;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("php.replace.with", myClassFqn);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor's element is checked again, since it must still be a class constant
      // reference when the fix runs.
      if (descriptor.getPsiElement() instanceof ClassConstantReference) {
        PhpExpression classReference = ((ClassConstantReference)descriptor.getPsiElement()).getClassReference();
        if (classReference != null) replaceWithClassReference(classReference, myClassFqn);
      }
    }
  }
}
