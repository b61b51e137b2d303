/*
 * Types the values produced by iterating a generator. It first tries the array-access completion
 * under its own key. If that gives nothing, it resolves the referenced signature and unites the
 * yield value types recorded for each element found. getBySignature shares the array-access lookup
 * but uses the iterator value providers.
 */
package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpGeneratorsOperandsTypeIndex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * This type provider collects union of the values yielded by a given generator.
 * See also {@link PhpGeneratorsOperandsTypeIndex}
 */
public class PhpIteratedAccessTP implements PhpTypeProvider4 {
  private static final char KEY = '\u9876';
  /**
   * Wraps the private key so PhpArrayAccessTP can count and strip signs of this provider.
   */
  public static final PhpCharBasedTypeKey TYPE_KEY = new PhpCharTypeKey(KEY);

  @Override
  public char getKey() {
    return KEY;
  }

  @Override
  public @Nullable PhpType getType(PsiElement element) {
    return null;
  }

  @Override
  public @Nullable PhpType complete(String expression, Project project) {
    // A non-null result from the array-access path takes priority and skips the generator lookup
    // entirely.
    PhpType typeFromArrayAccess = PhpArrayAccessTP.doComplete(expression, project, TYPE_KEY);
    if (typeFromArrayAccess != null) {
      return typeFromArrayAccess;
    }
    PhpType type = new PhpType();
    int numberOfElementSigns = PhpArrayAccessTP.getNumberOfElementSigns(expression, TYPE_KEY);
    // Each element sign takes two characters, so, for example, two signs mean the referenced
    // signature starts at index 4.
    String refSignature = expression.substring(numberOfElementSigns * 2);
    for (PsiElement element : PhpIndex.getInstance(project).getBySignature(refSignature)) {
      for (PhpType phpType : PhpGeneratorsOperandsTypeIndex.getYieldValueTypes(element)) {
        PhpType yieldValueType = phpType.global(project);
        // An unknown or empty yield type adds MIXED and is still added itself, so the union widens
        // rather than losing information.
        if (yieldValueType.hasUnknown() || yieldValueType.isEmpty()) {
          type.add(PhpType.MIXED);
        }
        type.add(yieldValueType);
      }
    }
    return type;
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression,
                                                              Set<String> visited,
                                                              int depth,
                                                              Project project) {
    return PhpArrayAccessTP.getBySignature(expression, visited, depth, project, TYPE_KEY, PhpIndexImpl.ITERATOR_VALUE_PROVIDERS);
  }
}
