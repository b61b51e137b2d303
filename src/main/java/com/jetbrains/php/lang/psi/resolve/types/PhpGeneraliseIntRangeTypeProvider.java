/*
 * Completes signatures carrying KEY by globalising the wrapped signature and turning every
 * parameterised int type, such as "\int<0, max>", into a plain "\int". Other types pass through
 * unchanged. signUnresolved() is how a signature gets wrapped in this key.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This type provider replaces the type {@code int<...>} with {@code \int}
 */
public class PhpGeneraliseIntRangeTypeProvider implements PhpTypeProvider4 {
  public static final PhpCharBasedTypeKey KEY = new PhpCharTypeKey('\u5555');

  @Override
  public char getKey() {
    return KEY.getKey();
  }

  @Override
  public @Nullable PhpType getType(PsiElement element) {
    return null;
  }

  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    // substring(2) drops the two-character prefix. removeParametrisedType strips the parameters,
    // so only types whose base is "\int" are replaced.
    return PhpType.global(project, expression.substring(2))
      .map(t -> "\\int".equals(PhpType.removeParametrisedType(t)) ? "\\int" : t);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth, Project project) {
    // There are no named elements for this signature kind.
    return null;
  }

  public static String signUnresolved(@NotNull String signature) {
    // Resolved signatures are returned as they are, because only unresolved ones need completing
    // later through this provider.
    if (PhpType.isUnresolved(signature)) {
      signature = KEY.sign(signature);
    }
    return signature;
  }
}
