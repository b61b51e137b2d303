/*
 * Ranks completion candidates by how close their PHP namespace is to the namespace at the
 * completion position. The namespace of the position is worked out once per location and cached
 * through a lazy key. `weigh` then compares it with the candidate's namespace. A match scores ten
 * times the namespace length; otherwise the score comes from the shared lowercase prefix. Without
 * a position it gives no weight.
 */
package com.jetbrains.php.completion.weigher;

import com.intellij.openapi.util.NotNullLazyKey;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.ProximityLocation;
import com.intellij.psi.util.proximity.ProximityWeigher;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;

import org.jetbrains.annotations.NotNull;

public class PhpNamespaceWeigher extends ProximityWeigher {
  @SuppressWarnings("NullableProblems")
  private static final NotNullLazyKey<String, ProximityLocation> PLACE_PHP_NAMESPACE_NAME = NotNullLazyKey.create("placePhpNamespaceName", location -> {
    PsiElement position = location.getPosition();
    PhpScopeHolder phpScopeAncestor = PhpPsiUtil.getScopeHolder(position);

    if (phpScopeAncestor instanceof Function) {
      return ((PhpNamedElement)phpScopeAncestor).getNamespaceName();
    }
    if (phpScopeAncestor instanceof PhpNamespace) {
      return PhpLangUtil.concat(((PhpNamedElement)phpScopeAncestor).getFQN(), "\\");
    }

    return "\\";
  });

  @Override
  @SuppressWarnings("ConstantConditions")
  public Integer weigh(@NotNull PsiElement element, @NotNull ProximityLocation location) {
    PsiElement position = location.getPosition();
    if (position != null) {
      if (element instanceof PhpNamedElement) {
        String elementNamespaceName = ((PhpNamedElement)element).getNamespaceName();
        String placeNamespaceName = PLACE_PHP_NAMESPACE_NAME.getValue(location);

        // Score for an exact namespace match, e.g. a 6-character namespace name scores 60.
        if (PhpLangUtil.equalsNamespaceNames(elementNamespaceName, placeNamespaceName)) {
          // same namespace: weight grows with the namespace length
          return elementNamespaceName.length() * 10;
        }

        // Both names are lowercased so the shared prefix ignores case. The score is the length of
        // what `getParentNamespaceFQN` returns for that prefix.
        String namespacePrefix = StringUtil.commonPrefix(StringUtil.toLowerCase(elementNamespaceName),
                                                         StringUtil.toLowerCase(placeNamespaceName));
        return PhpLangUtil.getParentNamespaceFQN(namespacePrefix).length();
      }

      // Candidates that are not named PHP elements get a neutral 0.
      return 0;
    }
    // Null means this weigher gives no weight when the location has no position.
    return null;
  }
}
