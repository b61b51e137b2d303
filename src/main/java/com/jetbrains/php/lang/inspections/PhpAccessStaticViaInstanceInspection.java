/*
 * Flags static methods and fields reached through an instance expression instead of a class name,
 * and offers to rewrite the qualifier to the class that declares the member. The visitor looks
 * only at references marked static. It resolves each one and hands the member to doCheck. doCheck
 * stops on non-static members, on class-name qualifiers, on qualifiers that may have side effects,
 * on members whose class has subclasses or whose type has several variants, and on abstract
 * methods. Each remaining reference gets a problem whose quick fix stores the declaring class's
 * FQN and later rewrites the qualifier with a helper from another inspection.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.inspections.codeSmell.PhpClassConstantAccessedViaChildClassInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpAccessStaticViaInstanceInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference methodReference) {
        if (methodReference.isStatic()) {
          // tryCast yields null when the reference resolves to something other than a Method, and
          // doCheck then returns at once.
          doCheck(methodReference, ObjectUtils.tryCast(methodReference.resolve(), Method.class));
        }
      }

      @Override
      public void visitPhpFieldReference(FieldReference fieldReference) {
        if (fieldReference.isStatic()) {
          doCheck(fieldReference, ObjectUtils.tryCast(fieldReference.resolve(), Field.class));
        }
      }

      private void doCheck(@NotNull MemberReference memberReference, PhpClassMember classMember) {
        if (classMember == null || !classMember.getModifier().isStatic()) {
          return;
        }

        // Null here means the qualifier is a plain class reference or absent, so only
        // instance-qualified accesses go on.
        PhpExpression phpExpression = getAccessedInstance(memberReference);
        PhpClass containingClass = classMember.getContainingClass();
        if (phpExpression == null || containingClass == null || memberReference.getClassReference() == null) {
          return;
        }

        // Replacing the qualifier with a class name would drop its evaluation, so an expression
        // that may have side effects is left as written.
        if (PhpSideEffectDetector.canContainSideEffect(phpExpression)) {
          return;
        }

        // If the member might bind to a different class at run time, naming the containing class
        // could change the target, so no problem is reported.
        if (isClassAmbiguous(classMember)) {
          return;
        }

        // Abstract methods are skipped, since redirecting the call to the declaring class would
        // reach a method with no body.
        if (isClassMemberAbstract(classMember)) {
          return;
        }

        // The fix text is the reference with its qualifier text swapped for the short class name;
        // for example "$a::foo()" with containing class Foo reads "Foo::foo()", while the edit
        // itself uses the FQN.
        LocalQuickFix quickFix = new PhpAccessStaticMethodViaClassQuickFix(containingClass.getFQN(),
                                                                           memberReference.getText()
                                                                             .replace(memberReference.getClassReference().getText(),
                                                                                      containingClass.getName()));
        holder.registerProblem(memberReference,
                               PhpBundle.message("inspection.static.member.accessed.via.instance.reference", memberReference.getText()),
                               quickFix);
      }

      private boolean isClassMemberAbstract(PhpClassMember classMember) {
        Method method = ObjectUtils.tryCast(classMember, Method.class);
        return method != null && method.isAbstract();
      }

      private boolean isClassAmbiguous(PhpClassMember classMember) {
        // ambiguous when the containing class has subclasses or the member's type has several variants
        return !PhpClassHierarchyUtils.getAllSubclasses(classMember.getContainingClass()).isEmpty() ||
               classMember.getGlobalType().getTypes().size() > 1;
      }
    };
  }

  /**
   * Removes parentheses around the qualifier and returns it only when it is an expression other
   * than a ClassReference; otherwise it returns null.
   */
  private static @Nullable PhpExpression getAccessedInstance(MemberReference memberReference) {
    PhpExpression classRef = ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(memberReference.getClassReference()), PhpExpression.class);
    return classRef instanceof ClassReference ? null : classRef;
  }

  /**
   * The FQN drives the edit, and the replace text only feeds the family name shown to the user.
   */
  private static class PhpAccessStaticMethodViaClassQuickFix extends PhpQuickFixBase {
    private final String myClassFQN;
    private final String myMemberRefReplaceText;

    private PhpAccessStaticMethodViaClassQuickFix(@NotNull @NlsSafe String classFQN, String memberRefReplaceText) {
      myClassFQN = classFQN;
      myMemberRefReplaceText = memberRefReplaceText;
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("quickfix.access.static.via.class.reference", myMemberRefReplaceText);
    }

    @Override
    public void applyFix(final @NotNull Project project, final @NotNull ProblemDescriptor descriptor) {
      // The problem was registered on the member reference itself, so the cast holds; the
      // qualifier is checked again because the tree may have changed since the check ran.
      MemberReference memberReference = (MemberReference)descriptor.getPsiElement();
      PhpExpression classReference = memberReference.getClassReference();
      if (classReference == null) {
        return;
      }
      PhpClassConstantAccessedViaChildClassInspection.replaceWithClassReference(classReference, myClassFQN);
    }
  }
}
