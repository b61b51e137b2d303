/*
 * Resolves a signature first as written and, when that finds nothing, again under the name's last
 * namespace segment in the global namespace. The provider never signs elements itself, since
 * getType returns null. complete handles types marked with this provider's key and getBySignature
 * handles element lookups. Both build the fallback name with getGlobalNamespaceEntry.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpPotentialGlobalEntryTP implements PhpTypeProvider4 {
  public static final PhpCharTypeKey TYPE_KEY = new PhpCharTypeKey('g');

  @Override
  public char getKey() {
    return TYPE_KEY.getKey();
  }

  @Override
  @Nullable
  public PhpType getType(PsiElement e) {
    return null;
  }

  @Override
  @Nullable
  public PhpType complete(String expression, Project project) {
    // The two-character prefix is dropped, and what remains is an inner signature such as
    // #C\App\Foo.
    PhpType currentNamespaceEntry = PhpType.global(project, expression.substring(2));

    if (!currentNamespaceEntry.filterUnknown().isEmpty()) {
      return currentNamespaceEntry;
    }
    else {
      String globalNamespaceEntry = getGlobalNamespaceEntry(expression.substring(2));
      return !globalNamespaceEntry.equals(expression) ? PhpType.global(project, globalNamespaceEntry).filterUnknown() : PhpType.EMPTY;
    }
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {
    PhpIndex index = PhpIndex.getInstance(project);
    Collection<? extends PhpNamedElement> currentNamespaceEntry = index.getBySignature(expression);

    if (!currentNamespaceEntry.isEmpty()) {
      return currentNamespaceEntry;
    }
    else {
      String globalNamespaceEntry = getGlobalNamespaceEntry(expression);
      // When the fallback equals the input, as with #C\Foo, the name is already global, so an
      // empty list is returned instead of repeating the lookup. visited and depth are passed only
      // to the fallback lookup.
      return !globalNamespaceEntry.equals(expression) ? index.getBySignature(globalNamespaceEntry, visited, depth) : Collections.emptyList();
    }
  }

  @NotNull
  private static String getGlobalNamespaceEntry(String expression) {
    String base = PhpType.removeParametrisedType(expression);
    int lastSeparatorIndex = base.lastIndexOf('\\');

    // Keep the first two characters and append the last namespace segment of the name.
    String parametrizedEntry = PhpType.createParametrizedType(base.substring(0, 2) + base.substring(lastSeparatorIndex),
                                                              PhpType.getParametrizedParts(expression));
    return parametrizedEntry;
  }
}
