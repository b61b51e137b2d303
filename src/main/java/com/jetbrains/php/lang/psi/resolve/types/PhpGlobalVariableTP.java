/*
 * Types a global variable by name. Signatures with key 'V' are completed by looking up all indexed
 * variables with that name and uniting the types inferred from their assignments.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.stubs.PhpVariableElementType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PhpGlobalVariableTP implements PhpTypeProvider4 {
  @Override
  public char getKey() {
    return 'V';
  }

  @Override
  public @Nullable PhpType getType(PsiElement element) {
    return null;
  }

  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    PhpType type = new PhpType();
    // The name follows the two-character prefix. visited and depth are not used by the lookup, so
    // fresh values are passed.
    for (PhpNamedElement element : getBySignature(expression.substring(2), new HashSet<>(), 0, project)) {
      // Only Variable elements contribute types, and if no variable has the name the result is an
      // empty PhpType, not null.
      if (element instanceof Variable) {
        type.add(PhpVariableElementType.inferredAssignedTypeToGlobalVariable((Variable)element));
      }
    }
    return type;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return PhpIndex.getInstance(project).getVariablesByName(expression);
  }
}
