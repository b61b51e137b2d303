/*
 * Narrows an array's type to the strings this provider itself signed or that have a parameterized
 * part, and turns a signed string back into a type by dropping its two-character prefix.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PhpArrayKeyProvider implements PhpKeyTypeProvider {

  @Override
  public char getKey() {
    return '㈲';
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    // not applicable for this method, so need to return null
    return null;
  }

  @NotNull
  @Override
  public PhpType getType(PsiElement array) {
    // filterOut is given a predicate that is true for strings neither signed with this provider's
    // key nor parameterized.
    return new PhpType().add(array).filterOut(s -> !isNativeArrayKeyProvider(s) && !PhpType.hasParameterizedPart(s), true);
  }

  private static boolean isNativeArrayKeyProvider(String s) {
    // Matches strings that start with '#' followed by this provider's key character in the second
    // position.
    return StringUtil.startsWithChar(s, '#') && s.charAt(1) == '㈲';
  }

  @NotNull
  @Override
  public PhpType complete(String expression, Project project) {
    // substring(2) removes the '#' and key prefix that getType expects on every signed string.
    return new PhpType().add(expression.substring(2));
  }
}
