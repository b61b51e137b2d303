/*
 * Handles signatures under the 'o' key. complete drops the first two characters of the expression,
 * resolves the rest globally and removes unknown types. getBySignature passes the whole expression
 * to the project index. getType returns null.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Completes the wrapped signature by resolving it globally, dropping unknown types.
 */
public class PhpOptionalCompletionTP implements PhpTypeProvider4 {
  private static final char KEY = 'o';
  public static final PhpTypeKey TYPE_KEY = new PhpCharTypeKey(KEY);

  @Override
  public char getKey() {
    return KEY;
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement element) {
    return null;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    // The expression must have at least two characters, or substring throws. Everything after them
    // is treated as the wrapped type.
    return new PhpType().add(expression.substring(2)).global(project).filterUnknown();
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return PhpIndex.getInstance(project).getBySignature(expression);
  }
}
