/*
 * Represents an expected argument that names a global constant by FQN. It resolves to the first
 * constant the index lists under that FQN, matches only ConstantReference arguments, and creates a
 * constant reference for insertion. Its static referenceMatchesFqn is also used by the
 * class-constant variant to compare class names.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionConstantArgument extends PhpExpectedFunctionArgument {
  @NotNull
  private final String myFqn;

  public PhpExpectedFunctionConstantArgument(@NotNull String constantFqn,
                                             int argumentIndex,
                                             final int order,
                                             final @Nullable String argumentSet,
                                             final boolean flag,
                                             final boolean fromAttribute) {
    super(argumentIndex, order, argumentSet, flag, fromAttribute);
    myFqn = constantFqn;
  }

  @Nullable
  @Override
  public PhpNamedElement getNamedElement(@NotNull Project project) {
    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    // If several constants share the FQN, the first is taken; null is returned when none is
    // indexed.
    return ContainerUtil.getFirstItem(phpIndex.getConstantsByFQN(myFqn));
  }

  @NotNull
  @Override
  public String getValue() {
    return myFqn;
  }

  @Override
  public boolean matches(@NotNull PsiElement actualArgument) {
    // Only constant references can match; literals and other expressions return false.
    return actualArgument instanceof ConstantReference
           && referenceMatchesFqn(myFqn, (PhpReference)actualArgument);
  }

  @NotNull
  @Override
  public PsiElement createReference(final Project project) {
    ConstantReference reference = PhpPsiElementFactory.createConstantReference(project, myFqn);
    return reference;
  }

  public static boolean referenceMatchesFqn(@NotNull String fqn, PhpReference actualArgument) {
    // A reference with no FQN never matches.
    String name = actualArgument.getFQN();
    // When allowGlobal accepts the reference, only short names are compared, e.g. reference
    // "\App\FOO" against expected "\FOO" compares FOO with FOO and matches. Otherwise, full names
    // are compared with class-name rules.
    return name != null && (PhpReferenceImpl.allowGlobal(actualArgument)
                            ? PhpLangUtil.equalsConstantNames(PhpLangUtil.toShortName(name), PhpLangUtil.toShortName(fqn))
                            : PhpLangUtil.equalsClassNames(name, fqn));
  }

}
