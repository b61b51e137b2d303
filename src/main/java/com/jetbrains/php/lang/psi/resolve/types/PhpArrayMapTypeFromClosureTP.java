/*
 * Infers the result type of a plain array_map call from the callback passed as its first argument.
 * getType reads the callback's type from an inline closure, or merges the types of the closures
 * assigned to a variable, and signs each type string with this provider's key. When no callback
 * type can be found, array is returned instead. complete later resolves the signed strings
 * globally and pluralises the result, so the call's type becomes an array of what the callback
 * returns. An empty resolution also gives array.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PhpArrayMapTypeFromClosureTP implements PhpTypeProvider4 {

  @Override
  public char getKey() {
    return 'Ъ';
  }

  @Nullable
  @Override
  public PhpType getType(PsiElement element) {
    // Method calls named array_map are skipped, so only function references with exactly that name
    // qualify.
    if (!(element instanceof FunctionReference) || element instanceof MethodReference ||
        !StringUtil.equals(((FunctionReference)element).getName(), "array_map")) {
      return null;
    }

    // Parentheses around the first argument are stripped; an argument that is not a
    // PhpTypedElement becomes null and leads to the array fallback.
    PhpTypedElement closureArgument = ObjectUtils.tryCast(PhpPsiUtil.unparenthesize(((FunctionReference)element).getParameter(0)), PhpTypedElement.class);
    PhpType closureReturnType = getClosureReturnType(closureArgument);
    if (closureReturnType != null) {
      PhpType res = new PhpType();
      // Each return type string t becomes "#" + key + t, the form that complete unwraps with
      // substring(2).
      closureReturnType.getTypes().stream().map((type) -> "#" + getKey() + type).forEach(res::add);
      return res;
    }

    return PhpType.ARRAY;
  }

  @Nullable
  private static PhpType getClosureReturnType(PhpTypedElement argument) {
    // An inline closure's first PSI child is the Function whose type is used.
    if (PhpPsiUtil.isOfType(argument, PhpElementTypes.CLOSURE) && (argument.getFirstPsiChild() instanceof Function)) {
      return ((Function) argument.getFirstPsiChild()).getType();
    }

    if (argument instanceof Variable) {
      Set<PhpNamedElement> result = new THashSet<>();
      // Every closure assigned to the variable is collected; if there are none, an empty type
      // comes back rather than null, so getType returns an empty type and not array.
      FunctionReferenceImpl.addAssignedClosures((Variable) argument, result);
      PhpType type = new PhpType();
      result.forEach(type::add);
      return type;
    }

    return null;
  }

  @Nullable
  @Override
  public PhpType complete(String expression, Project project) {
    // substring(2) drops the '#' and key prefix before the type is resolved across the project.
    PhpType global = new PhpType().add(expression.substring(2)).global(project);
    if (global.isEmpty()) {
      return PhpType.ARRAY;
    }

    return global.pluralise();
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return null;
  }
}
