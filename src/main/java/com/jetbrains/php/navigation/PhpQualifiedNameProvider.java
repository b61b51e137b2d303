/*
 * Gives PHP named elements a copyable qualified name and resolves such names back to elements.
 * getQualifiedName takes the element's FQN and replaces every dot with '::'.
 * qualifiedNameToElement splits at the first '::' into a class FQN and an optional member name,
 * finds the class in the PHP index, then searches for a method, a non-constant field or a constant
 * of that name.
 */
package com.jetbrains.php.navigation;

import com.intellij.ide.actions.QualifiedNameProvider;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpQualifiedNameProvider implements QualifiedNameProvider {
  public static final String SEPARATOR = "::";

  @Override
  public PsiElement adjustElementToCopy(@NotNull PsiElement element) {
    // Elements other than PHP named elements are not offered for copying.
    return element instanceof PhpNamedElement ? element : null;
  }

  @Override
  public String getQualifiedName(@NotNull PsiElement element) {
    // Every '.' in the FQN becomes the separator, so 'X.y' turns into 'X::y'.
    return element instanceof PhpNamedElement ? ((PhpNamedElement)element).getFQN().replace(".", SEPARATOR) : null;
  }

  @Override
  public PsiElement qualifiedNameToElement(@NotNull String fqn, @NotNull Project project) {
    // Only the first '::' splits: 'A::b::c' gives class 'A' and member name 'b::c'.
    int separator = fqn.indexOf(SEPARATOR);
    String memberName = separator >= 0 ? fqn.substring(separator + SEPARATOR.length()) : null;
    fqn = separator >= 0 ? fqn.substring(0, separator) : fqn;

    final Collection<PhpClass> classes = PhpIndex.getInstance(project).getClassesByFQN(fqn);
    // When no class or several classes share this FQN, the result is null instead of a guess.
    if (classes.size() == 1) {
      PhpClass aClass = classes.iterator().next();
      if (memberName == null) {
        return aClass;
      }

      // Methods are tried first, then non-constant fields, then constants. The first hit wins, and
      // null is returned when all three miss.
      PhpClassMember member = aClass.findMethodByName(memberName);
      if (member == null) {
        member = aClass.findFieldByName(memberName, false);
      }
      if (member == null) {
        member = aClass.findFieldByName(memberName, true);
      }

      return member;
    }
    else {
      return null;
    }
  }
}
