/*
 * Reports calls written with static `::` syntax whose every resolved target is a non-static
 * method, and offers a quick fix that turns them into instance calls. The visitor filters
 * references step by step. It skips trait-use rules and `->` calls, and it skips targets that
 * include a static method. In a non-static context it also skips calls that PHP binds to `$this`.
 * What remains is reported with one of two messages, chosen by whether the class type has
 * `__callStatic`. The fix swaps the `::` token for `->` and, when the class name resolves,
 * replaces it with a parenthesized `new` expression.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpDynamicAsStaticMethodCallInspection extends PhpStaticVsDynamicInspectionBase {

  /**
   * One fix instance is shared by every registered problem, and its name is exposed below for code
   * that needs to match this fix by name.
   */
  private static final LocalQuickFix MAKE_CALL_DYNAMIC_FIX = new MakeCallDynamicQuickFix();
  public static final String MAKE_CALL_DYNAMIC_FIX_NAME = MAKE_CALL_DYNAMIC_FIX.getName();

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(MethodReference methodReference) {
        // Trait adaptation rules such as `A::foo insteadof B` use `::` syntax but are not calls,
        // so they are never reported.
        if (PhpPsiUtil.isOfType(methodReference.getParent(), PhpStubElementTypes.TRAIT_USE_RULE)) {
          return;
        }

        final String methodName = methodReference.getName();
        if (methodName == null) return;

        if (!methodReference.isStatic()) return;

        // A mixed result is not reported: if any candidate is static, the call may be valid.
        // Nothing is reported for an unresolved reference either.
        final Collection<Method> resolvedElements = methodReference.multiResolveStrict(Method.class);
        if (resolvedElements.isEmpty() || !ContainerUtil.and(resolvedElements, method -> !method.isStatic())) {
          return;
        }

        // The search stops at the class boundary, so a reference outside any method body yields
        // null and is treated like a non-static context.
        final Method containingMethod = PhpPsiUtil.getParentByCondition(methodReference, true, Method.INSTANCEOF, PhpClass.INSTANCEOF);
        // Inside a static method there is no `$this` to forward, so none of the exemptions below
        // apply and the reference goes straight to reporting.
        if (containingMethod == null || !containingMethod.isStatic()) {
          final PhpExpression classReference = methodReference.getClassReference();
          if (classReference == null) {
            return;
          }
          final String classReferenceName = classReference.getName();
          // `parent::`, `self::` and `static::` calls from an instance context are bound to the
          // current object, so they are legal.
          if ("parent".equals(classReferenceName) || "static".equals(classReferenceName) || "self".equals(classReferenceName)) {
            return;
          }

          final PhpClass referringClass = PsiTreeUtil.getParentOfType(methodReference, PhpClass.class);
          final Collection<PhpClass> declaringClasses = ContainerUtil.map2Set(resolvedElements, method -> method.getContainingClass());
          // Exempt only when inside a class, every target has a containing class, and one of them
          // is the enclosing class or its superclass. For example, `A::foo()` inside an instance
          // method of `class B extends A` runs on the current object.
          if (referringClass != null && !declaringClasses.contains(null) &&
              (declaringClasses.contains(referringClass) || ContainerUtil
                .exists(declaringClasses, declaringClass -> PhpClassHierarchyUtils.isSuperClass(declaringClass, referringClass, false)))) {
            return;
          }
        }

        final Project project = methodReference.getProject();
        final PhpType type = methodReference.getClassReference().getGlobalType();
        // A `__callStatic` handler on the class type may intercept the static call, so that case
        // gets its own message and highlight level and can be switched off.
        final boolean hasMagic = PhpCodeInsightUtil.hasMagicMethod(type, PhpIndex.getInstance(project), "__callStatic");
        if (hasMagic) {
          if (!isShowForMagic()) return;

          // The problem is anchored on the method name token. The fix later climbs from it back to
          // the member reference.
          holder.registerProblem(methodReference.getNameNode().getPsi(),
                                 PhpBundle.message("inspection.dynamic.method.called.as.static.problem.magic"),
                                 getMagicHighlightType(),
                                 MAKE_CALL_DYNAMIC_FIX);
        }
        else {
          holder.registerProblem(methodReference.getNameNode().getPsi(),
                                 PhpBundle.message("inspection.dynamic.method.called.as.static.problem"),
                                 MAKE_CALL_DYNAMIC_FIX);
        }
      }
    };
  }

  public static class MakeCallDynamicQuickFix extends PhpQuickFixBase {
    @NotNull
    public String getFamilyName() {
      return PhpBundle.message("make.call.dynamic.quick.fix.family.name");
    }

    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Climbs from the highlighted name to the enclosing member reference, stopping at a
      // statement so an unrelated outer reference is never taken.
      final MemberReference methodReference =
        PhpPsiUtil.getParentByCondition(descriptor.getPsiElement(), false, MemberReference.INSTANCEOF, Statement.INSTANCEOF);
      if (methodReference == null || !doFix(project, methodReference)) {
        showErrorMessage(project, PhpBundle.message("quickfix.can.not.find.static.method.reference"), methodReference);
      }
    }

    /**
     * Returns false only when no `::` token is found. It returns true even when the class
     * reference stays unresolved and is therefore left as written.
     */
    public static boolean doFix(@NotNull Project project, @NotNull MemberReference methodReference) {
      final PhpExpression classReference = methodReference.getClassReference();

      PsiElement arrow = PhpPsiElementFactory.createArrow(project);
      PsiElement scopeResolution = PhpPsiUtil.getChildOfType(methodReference, PhpTokenTypes.SCOPE_RESOLUTION);
      if (scopeResolution == null) {
        showErrorMessage(project, PhpBundle.message("quickfix.can.not.find.static.method.reference"), methodReference);
        return false;
      }
      // The class reference was captured before this swap and is still the same PSI child
      // afterwards, so it can be replaced below.
      scopeResolution.replace(arrow);

      // replace a resolvable class reference with a new instance of that class
      if (classReference instanceof ClassReference) {
        // Only the first class the reference resolves to is used when there are several
        // candidates.
        final PhpClass resolve = ContainerUtil.getFirstItem(((ClassReference)classReference).multiResolveStrict(PhpClass.class));

        if (resolve != null) {
          // The class name is relativized to the reference's namespace so that it can be written
          // as it stands at the call site.
          final String name = new PhpType().add(resolve).toStringRelativized(methodReference.getNamespaceName());

          final PhpPsiElement expression =
            PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.PARENTHESIZED_EXPRESSION, "(new " + name + ")");

          classReference.replace(expression);
        }
      }
      return true;
    }
  }
}
