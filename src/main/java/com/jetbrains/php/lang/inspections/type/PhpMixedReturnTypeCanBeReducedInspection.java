/*
 * Flags functions and methods declared to return mixed whose inferred return type can be written
 * as a narrower hint, and offers to replace mixed with it. getReducedMixedTypeHint does the
 * analysis and reuses PhpMissingReturnTypeInspection.createTypeHint. For methods, the narrowed
 * type must stay compatible with the declared return types of every overriding method. The check
 * applies only from PHP 8.0 on.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.classes.PhpHierarchyChecksInspection;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeReturnTypeQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.refactoring.changeSignature.PhpChangeSignatureDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpMixedReturnTypeCanBeReducedInspection extends PhpInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpFunction(Function function) {
        @NlsSafe String hint = getReducedMixedTypeHint(function);
        if (StringUtil.isNotEmpty(hint)) {
          PhpReturnType declaration = function.getTypeDeclaration();
          if (declaration != null) {
            // The problem is anchored on the return type declaration, and the fix replaces
            // PhpType.MIXED with the type parsed back from the hint text.
            holder.registerProblem(declaration, PhpBundle.message("inspection.message.type.can.be.reduced.to", hint),
                                   new PhpChangeReturnTypeQuickFix(holder.getProject(), PhpType.MIXED, createTypeFromHint(hint)));
          }
        }
      }

      @Override
      public void visitPhpMethod(Method method) {
        // PhpDocMethod instances are skipped, and real methods go through the same check as
        // functions.
        if (method instanceof PhpDocMethod) return;
        visitPhpFunction(method);
      }
    };
  }

  private static @NlsSafe String getReducedMixedTypeHint(Function function) {
    // Only a declared type of exactly mixed qualifies. A union that contains mixed returns null.
    if (!function.getDeclaredType().equals(PhpType.MIXED)) return null;
    PhpType inferredType = function.getInferredType().global(function.getProject());
    // If any part of the inferred type is unknown, no narrower type can be proven, so nothing is
    // reported.
    if (inferredType.hasUnknown()) return null;

    @NlsSafe String hint = PhpMissingReturnTypeInspection.createTypeHint(function, function.getInferredType());
    // When the hint is still "mixed", nothing would be gained, so null is returned.
    if (StringUtil.isNotEmpty(hint) && !hint.equals("mixed")) {
      if (function instanceof Method) {
        PhpType type = createTypeFromHint(hint);
        // Narrowing a parent's return type could break children that declare a wider one. In that
        // case nothing is reported.
        if (!typeIsCompatibleWithChildrenReturnType(type, (Method)function)) {
          return null;
        }
      }
      return hint;
    }
    return null;
  }

  private static @NotNull PhpType createTypeFromHint(String hint) {
    PhpType type = PhpChangeSignatureDialog.getTypeFromPresentation(hint, null);
    return type;
  }

  /**
   * An overriding method without a return type declaration counts as compatible.
   */
  private static boolean typeIsCompatibleWithChildrenReturnType(PhpType superMethodNewReturnType, Method superMethod) {
    // A Ref holds the result because the lambda cannot assign a local variable.
    Ref<Boolean> res = new Ref<>(true);
    Project project = superMethod.getProject();
    PhpClassHierarchyUtils.processOverridingMethods(superMethod, (childMethod, subClass, baseClass) -> {
      PhpReturnType declaration = childMethod.getTypeDeclaration();
      res.set(declaration == null ||
              PhpHierarchyChecksInspection.getCompatibility(project,
                                                            superMethodNewReturnType,
                                                            childMethod.getDeclaredType(),
                                                            declaration).isCompatible());
      // Returning false ends processing at the first incompatible child, so res keeps false.
      return res.get();
    });
    return res.get();
  }

  @Override
  protected @Nullable PhpLanguageLevel getMinimumSupportedLanguageLevel() {
    return PhpLanguageLevel.PHP800;
  }
}
