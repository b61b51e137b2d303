/*
 * Reports assertTrue calls whose first argument has a single, known type that contains no boolean
 * yet converts to the declared first parameter, and offers a fix that casts the argument to bool.
 * declareProblemType is replaced entirely, so the base argument-count and optional-flag logic
 * never runs. The empty specialized-name list makes the base gate pass once any Assert class with
 * at least one own method is indexed.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class PhpUnitAssertTrueWithIncompatibleTypeArgumentInspection extends PhpUnitAssertInspectionBase {

  @Override
  protected boolean isSupportedAssertType(@NotNull AssertType assertType) {
    return assertType == AssertType.ASSERT_TRUE;
  }

  @Override
  protected Collection<String> getSpecializedAssertMethodNames() {
    // Empty, so the base availability check needs no specialized variants.
    return Collections.emptyList();
  }

  @Override
  protected void declareProblemType(@NotNull MethodReference methodReference,
                                    @NotNull ProblemsHolder holder,
                                    @NotNull AssertType assertType) {
    PsiElement firstArgument = methodReference.getParameter(0);

    if (firstArgument == null) {
      return;
    }

    // Builds the argument's type and resolves it globally against the project before the boolean
    // and compatibility tests.
    PhpType type = new PhpType().add(firstArgument).global(holder.getProject());

    // An int argument, for example, is unambiguous, has no boolean member and converts to a bool
    // parameter, so it is reported; ambiguous types are skipped to avoid guessing.
    if (!type.isAmbiguous() &&
        !ContainerUtil.intersects(PhpType.BOOLEAN.getTypes(), type.getTypes()) &&
        isCompatibleByParamType(methodReference, type)) {
      PhpParamsInspection.PhpReplaceArgumentWithCastQuickFix
        fix = new PhpParamsInspection.PhpReplaceArgumentWithCastQuickFix(firstArgument, PhpType.BOOLEAN);
      holder.registerProblem(firstArgument,
                             PhpBundle.message("inspection.message.assert.always.will.be.false"),
                             fix);
    }
  }


  /**
   * Collects the declared type of the first parameter of every function the call resolves to. If
   * none resolves or none has a parameter, bool is used instead, and the argument must convert to
   * every collected type.
   */
  private static boolean isCompatibleByParamType(@NotNull MethodReference methodReference, PhpType type) {
    Set<PhpType> declaredTypes = methodReference.multiResolveStrict(Function.class).stream()
      .map(f -> f.getParameter(0)).filter(Objects::nonNull)
      .map(Parameter::getDeclaredType).collect(Collectors.toSet());
    if (declaredTypes.isEmpty()) declaredTypes = Collections.singleton(PhpType.BOOLEAN);
    return ContainerUtil.all(declaredTypes, declaredType -> declaredType.isConvertibleFrom(type, PhpIndex.getInstance(methodReference.getProject())));
  }
}
