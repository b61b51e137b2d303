/*
 * Rewrites a type so that null and false are replaced by array, for types resolved through this
 * provider's key. getType and getBySignature do nothing, so types reach this provider only when
 * some caller signs them with KEY.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpReplaceNullFalseWithArrayTypeProvider implements PhpTypeProvider4 {
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u8105');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    return null;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    // The two-character prefix is dropped and the inner signature is resolved globally before the
    // rewrite.
    return replaceNullFalseWithArray(PhpType.global(project, expression.substring(2)));
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String s, Set<String> visited, int depth, Project project) {
    return null;
  }

  public static PhpType replaceNullFalseWithArray(PhpType t) {
    // If null or false may occur, string|null becomes string|array and int|false becomes
    // int|array. Otherwise, parts that are still unresolved signatures are re-signed with KEY, so
    // the rewrite runs again when they are completed, and resolved parts pass through unchanged.
    return PhpType.intersects(t, PhpType.or(PhpType.NULL, PhpType.FALSE)) ? exchangeNullWithArray(t).filterFalse() : t.map(type -> PhpType.isSignedType(type)
                                                                                                           ? KEY.sign(type)
                                                                                                           : type);
  }

  @NotNull
  public static PhpType exchangeNullWithArray(PhpType t) {
    return new PhpType().add(t.filterNull()).add(PhpType.ARRAY);
  }
}
