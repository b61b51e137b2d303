/*
 * Narrows an encoded type down to its array types. encode signs the wrapped types of a type with
 * the ']' key. complete extracts those signatures, resolves them globally against the project, and
 * passes the result to getOnlyArrayTypes. getType returns null, so this provider only acts on
 * signatures built through encode.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.codeInsight.typeInference.PhpDfaDelegateBasedTypeState;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Type provider that keeps only the array types of the encoded type.
 */
public class PhpOnlyArrayFilterTypeProvider implements PhpTypeProvider4 {
  private static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey(']');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement element) {
      return null;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    PhpType type = new PhpType();
    PhpParameterBasedTypeProvider.extractSignatures(expression, 2).forEach(type::add);
    // Global resolution has to come before the filter, so that unresolved signatures become
    // concrete types that can be checked for array-ness.
    return PhpDfaDelegateBasedTypeState.PhpNotNullByPrimitiveTypeChecker.getOnlyArrayTypes(type.global(project), true);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }

  public static PhpType encode(PhpType type) {
    return new PhpType().add(KEY.sign(PhpParameterBasedTypeProvider.wrapTypes(type.getTypes())));
  }
}
