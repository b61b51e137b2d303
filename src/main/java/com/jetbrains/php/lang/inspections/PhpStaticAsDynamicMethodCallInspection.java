/*
 * Reports calls written with `->` whose resolved targets are all static methods, such as
 * `$this->helper()` where helper is static, and offers to rewrite them with `::`. If the type made
 * from the targets' containing classes has a `__call` magic method, the report depends on the
 * inherited SHOW_FOR_MAGIC option and uses the configurable magic severity; otherwise it uses the
 * default severity. The quick fix is offered only when the language level has uniform variable
 * syntax or the receiver is a plain variable. The fix swaps the arrow for `::` and turns a `$this`
 * receiver into `static`.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStaticAsDynamicMethodCallInspection extends PhpStaticVsDynamicInspectionBase {
  /**
   * A single shared fix instance is reused for every report. It must be initialized before the
   * next field, which reads its name during static initialization.
   */
  private static final LocalQuickFix MAKE_CALL_STATIC_FIX = new MakeCallStaticQuickFix();
  public static final String MAKE_CALL_STATIC_FIX_NAME = MAKE_CALL_STATIC_FIX.getName();

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpMethodReference(@NotNull final MethodReference methodReference) {
        if (PhpPsiUtil.isOfType(methodReference.getParent(), PhpStubElementTypes.TRAIT_USE_RULE)) {
          return; // method references inside trait use rules are skipped
        }

        final String methodName = methodReference.getName();
        if (methodName == null) return;

        // Only calls that contain an arrow token count. `A::m()` has none, so it is skipped here.
        if (!isDynamic(methodReference)) return;
        // A reference can resolve to several methods, for example through a union receiver type.
        final Collection<Method> resolvedElements = methodReference.multiResolveStrict(Method.class);
        // No targets means nothing is reported. A single non-static target also suppresses the
        // report, because every target must be static.
        if (!resolvedElements.isEmpty() && ContainerUtil.and(resolvedElements, method -> method.isStatic())) {
          final Project project = methodReference.getProject();
          PhpType type = new PhpType();
          // The containing classes of all targets are merged into one type so that `__call` can be
          // looked up across them.
          resolvedElements.forEach(m -> type.add(m.getContainingClass()));
          if (PhpCodeInsightUtil.hasMagicMethod(type, PhpIndex.getInstance(project), "__call")) {
            if (!isShowForMagic()) return;
            // The problem is registered on the method-name node, so only the name is highlighted
            // rather than the whole call.
            holder.registerProblem(methodReference.getNameNode().getPsi(),
                                   PhpBundle.message("inspection.static.method.called.as.dynamic.problem.magic"),
                                   getMagicHighlightType(),
                                   getQuickFix(methodReference));
          }
          else {
            holder.registerProblem(methodReference.getNameNode().getPsi(),
                                   PhpBundle.message("inspection.static.method.called.as.dynamic.problem"),
                                   getQuickFix(methodReference));
          }
        }
      }

      @Nullable
      private LocalQuickFix getQuickFix(@NotNull MethodReference methodReference) {
        final PhpLanguageLevel languageLevel = PhpProjectConfigurationFacade.getInstance(methodReference.getProject()).getLanguageLevel();
        // Without uniform variable syntax, the fix is offered only when the receiver is a plain
        // variable such as `$obj`. Any more complex receiver gets no fix.
        if (!languageLevel.hasFeature(PhpLanguageFeature.UNIFORM_VARIABLE_SYNTAX) && !(methodReference.getFirstChild() instanceof Variable)) {
          return null;
        }
        return MAKE_CALL_STATIC_FIX;
      }

      private boolean isDynamic(@NotNull MethodReference methodReference) {
        return PhpPsiUtil.getChildOfType(methodReference, PhpTokenTypes.ARROW) != null;
      }
    };
  }

  /**
   * The quick fix works on the document as it is when applied. It finds the call again from the
   * highlighted name node.
   */
  public static class MakeCallStaticQuickFix extends PhpQuickFixBase {
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("quickfix.make.call.static.name");
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // Climbs from the name node to the nearest MemberReference, stopping at the enclosing
      // Statement.
      MemberReference methodReference = PhpPsiUtil.getParentByCondition(descriptor.getPsiElement(), false, MemberReference.INSTANCEOF,
                                                                        Statement.INSTANCEOF);
      PhpExpression classReference = methodReference.getClassReference();
      // The receiver is assumed to exist; only an assert checks this.
      assert classReference != null;
      // The arrow is looked up again because the code may have changed since the problem was
      // reported. If it is gone, the user sees an error instead of an edit.
      final PsiElement arrow = PhpPsiUtil.getChildOfType(methodReference, PhpTokenTypes.ARROW);
      if (arrow == null) {
        showErrorMessage(project, PhpBundle.message("quickfix.can.not.find.dynamic.method.reference"), methodReference);
        return;
      }
      // For example, `$obj->m()` becomes `$obj::m()`. The receiver captured above is still used in
      // the next step.
      arrow.replace(PhpPsiElementFactory.createScopeResolution(project));
      // Only a literal `$this` receiver is rewritten, so `$this->m()` ends up as `static::m()`.
      // Any other receiver is kept unchanged.
      if ("$this".equals(classReference.getText())) {
        classReference.replace(PhpPsiElementFactory.createClassReference(project, "static"));
      }
    }
  }
}
