/*
 * Resolves callback signatures built by sign, which put '#' and this provider's key before a name.
 * complete removes that two-character prefix and looks the rest up as a fully qualified name in
 * the PHP index.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles callback signatures
 */
public class PhpDocCallbackTP implements PhpTypeProvider4 {

  private static final char KEY = '\u8409';

  @Override
  public char getKey() {
    return KEY;
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement e) {
    return null;
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    Collection<? extends PhpNamedElement> classes = getBySignature(expression.substring(2), new HashSet<>(), 0, project);
    // Example: for '#', KEY, 'foo' with no indexed element named foo, the result is CALLABLE. Any
    // match gives null.
    return classes.isEmpty() ? PhpType.CALLABLE : null;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return PhpIndex.getInstance(project).getAnyByFQN(expression);
  }

  public static String sign(@NotNull String s) {
    return "#" + KEY + s;
  }
}
