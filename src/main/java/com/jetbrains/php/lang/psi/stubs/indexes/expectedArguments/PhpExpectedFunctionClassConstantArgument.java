/*
 * Represents an expected argument that names a class constant or enum case, stored as a class FQN
 * plus a constant name. It resolves to the first matching constant among the classes indexed under
 * that FQN. It matches actual arguments written as Class::NAME, reports its value as "fqn.name",
 * and builds a Class::NAME reference from text.
 */
package com.jetbrains.php.lang.psi.stubs.indexes.expectedArguments;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExpectedFunctionClassConstantArgument extends PhpExpectedFunctionArgument {
  @NotNull
  private final String myClassFqn;
  @NotNull
  private final String myConstantName;

  public PhpExpectedFunctionClassConstantArgument(@NotNull String classFqn,
                                        @NotNull String constantName,
                                        int argumentIndex,
                                        final int order,
                                        final @Nullable String argumentSet,
                                        final boolean flag,
                                        final boolean fromAttribute) {
    super(argumentIndex, order, argumentSet, flag, fromAttribute);
    myClassFqn = classFqn;
    myConstantName = constantName;
  }

  @Nullable
  @Override
  public PhpNamedElement getNamedElement(@NotNull Project project) {
    final PhpIndex phpIndex = PhpIndex.getInstance(project);
    // Several classes can share one FQN; the first one, in index order, that yields a constant
    // wins, and the result is null if none does.
    return StreamEx.of(phpIndex.getAnyByFQN(myClassFqn)).map(this::findConstant).nonNull().findFirst().orElse(null);
  }

  @Nullable
  private PhpNamedElement findConstant(PhpClass phpClass) {
    Field field = phpClass.findOwnFieldByName(myConstantName, true);
    // The isConstant check keeps a same-named property from counting as a match.
    if (field != null && field.isConstant()) {
      return field;
    }
    // Enum cases are searched only when no constant field matched, and names are compared with
    // class-constant name rules.
    if (phpClass.isEnum()) {
      return ContainerUtil.find(phpClass.getEnumCases(), enumCase -> PhpLangUtil.equalsClassConstantNames(enumCase.getName(), myConstantName));
    }
    return null;
  }

  @NotNull
  @Override
  public String getValue() {
    // The value joins the parts with a dot, e.g. "\Foo" and "BAR" give "\Foo.BAR".
    return myClassFqn + "." + myConstantName;
  }

  @Override
  public boolean matches(@NotNull PsiElement actualArgument) {
    // Only Class::NAME forms whose class part is a ClassReference can match; any other class
    // expression, or any other argument kind, returns false.
    if (actualArgument instanceof ClassConstantReference) {
      final PhpExpression classReference = ((ClassConstantReference)actualArgument).getClassReference();
      // The class part is compared through the same FQN helper that global constants use, and the
      // constant name with constant-name rules.
      return classReference instanceof ClassReference
             && PhpExpectedFunctionConstantArgument.referenceMatchesFqn(myClassFqn, (ClassReference)classReference)
             && PhpLangUtil.equalsConstantNames(((ClassConstantReference)actualArgument).getName(), myConstantName);
    }
    return false;
  }

  @NotNull
  @Override
  public PsiElement createReference(final Project project) {
    // Unlike getValue, the reference text uses "::", e.g. "\Foo::BAR".
    PhpPsiElement element = PhpPsiElementFactory.createPhpPsiFromText(project, ClassConstantReference.class, myClassFqn + "::" + myConstantName);
    return element;
  }

  public @NotNull String getClassFqn() {
    return myClassFqn;
  }

  public @NotNull String getConstantName() {
    return myConstantName;
  }
}
