/*
 * Scores completion candidates by lexical closeness to the completion position. Use statements and
 * elements inside the enclosing function score 3. Elements inside the enclosing class, and PhpDoc
 * elements, score 2. Everything else scores 0, and there is no weight without a position. The
 * enclosing function and class are each found once per location and cached through lazy keys.
 */
package com.jetbrains.php.completion.weigher;

import com.intellij.openapi.util.NullableLazyKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.ProximityLocation;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.proximity.ProximityWeigher;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpUse;

import org.jetbrains.annotations.NotNull;

public class PhpScopeWeigher extends ProximityWeigher {
  @SuppressWarnings("NullableProblems")
  private final static NullableLazyKey<Function, ProximityLocation> PLACE_PHP_FUNCTION =
    NullableLazyKey.create("placePhpFunction", location -> {
      PsiElement position = location.getPosition();
      return (Function)PhpPsiUtil.getParentByCondition(position, Function.INSTANCEOF);
    });
  @SuppressWarnings("NullableProblems")
  private final static NullableLazyKey<PhpClass, ProximityLocation> PLACE_PHP_CLASS =
    NullableLazyKey.create("placePhpClass", location -> {
      PsiElement position = location.getPosition();
      return (PhpClass)PhpPsiUtil.getParentByCondition(position, PhpClass.INSTANCEOF);
    });

  @Override
  @SuppressWarnings("ConstantConditions")
  public Integer weigh(@NotNull PsiElement element, @NotNull ProximityLocation location) {
    PsiElement position = location.getPosition();

    if (position != null) {
      if (element instanceof PhpUse) {
        return 3;
      }
      // Checked before the scope tests, so an alias declared inside the current function still
      // scores 0.
      if (element instanceof PhpClassAlias) {
        return 0;
      }

      final Function placePhpFunction = PLACE_PHP_FUNCTION.getValue(location);
      // The check is non-strict, so the enclosing function itself counts as inside. A null
      // function (position outside any function) makes the check false.
      if (PsiTreeUtil.isAncestor(placePhpFunction, element, false)) {
        return 3;
      }

      final PhpClass placePhpClass = PLACE_PHP_CLASS.getValue(location);
      if (PsiTreeUtil.isAncestor(placePhpClass, element, false)) {
        return 2;
      }
      else if (element instanceof PhpDocPsiElement) {
        return 2;
      }

      return 0;
    }

    return null;
  }
}
