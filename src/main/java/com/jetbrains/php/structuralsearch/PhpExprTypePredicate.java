/*
 * Structural search predicate that accepts a node when its PHP type fits a type pattern given as
 * text. The constructor parses the pattern once into a PhpType. The match method lifts the node to
 * a typed element and takes its global type without unknown and mixed parts. It then compares that
 * type by direct overlap, by the array special case, or, when hierarchy is on, by convertibility
 * through the project's PHP index.
 */
package com.jetbrains.php.structuralsearch;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.structuralsearch.StructuralSearchUtil;
import com.intellij.structuralsearch.impl.matcher.MatchContext;
import com.intellij.structuralsearch.impl.matcher.predicates.MatchPredicate;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpExprTypePredicate extends MatchPredicate {
  /**
   * When true, a type also matches if the pattern type is convertible from it, not only on direct
   * overlap.
   */
  private final boolean myHierarchy;
  private final PhpType myPatternType;

  public PhpExprTypePredicate(String type, boolean hierarchy) {
    myHierarchy = hierarchy;
    myPatternType = buildPatternType(type);
  }

  public PhpType buildPatternType(String type) {
    final PhpType.PhpTypeBuilder builder = PhpType.builder();
    // Each '|'-separated part is passed through PhpLangUtil.toFQN before being added, so "Foo|int"
    // yields a union of two types.
    StringUtil.split(type, "|").stream().map(PhpLangUtil::toFQN).forEach(builder::add);
    return builder.build();
  }

  @Override
  public boolean match(@NotNull PsiElement matchedNode,
                       int start,
                       int end,
                       @NotNull MatchContext context) {
    matchedNode = ObjectUtils.tryCast(getParentIfNeeded(matchedNode), PhpTypedElement.class);
    if (matchedNode == null) {
      return false;
    }

    // A node whose type is only unknown or mixed ends up empty here and never matches.
    final PhpType type = ((PhpTypedElement)matchedNode).getGlobalType().filterUnknown().filterMixed();
    if (type.isEmpty()) {
      return false;
    }

    return PhpType.intersects(myPatternType, type) ||
           (PhpType.ARRAY.equals(myPatternType) && PhpType.isArray(type)) ||
           (myHierarchy && myPatternType.isConvertibleFrom(type, PhpIndex.getInstance(matchedNode.getProject())));
  }

  // identifiers and leaf tokens are checked through their parent element
  @Nullable
  public PsiElement getParentIfNeeded(PsiElement matchedNode) {
    matchedNode = StructuralSearchUtil.getParentIfIdentifier(matchedNode);
    if (matchedNode instanceof LeafPsiElement) {
      matchedNode = matchedNode.getParent();
    }
    return matchedNode;
  }
}
