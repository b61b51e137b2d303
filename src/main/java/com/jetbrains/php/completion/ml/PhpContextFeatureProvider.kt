/*
 * Computes one categorical ML completion feature, "scope", for the element behind a lookup. It
 * finds the nearest ancestor that is a class or scope holder and maps that ancestor's PSI type to
 * a PhpElementScope value. A lookup with no PSI element yields an empty map.
 */
package com.jetbrains.php.completion.ml

import com.intellij.codeInsight.completion.ml.ContextFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.codeInsight.PhpScopeHolder
import com.jetbrains.php.lang.psi.PhpExpressionCodeFragment
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpNamespace

class PhpContextFeatureProvider: ContextFeatureProvider  {

  /**
   * The parent walk stops at the first element that is a PhpClass or a PhpScopeHolder.
   */
  private val PHP_SCOPE_CONDITION = Condition { element: PsiElement ->
    element is PhpClass || element is PhpScopeHolder
  }

  override fun getName(): String {
    return "php_position"
  }

  override fun calculateFeatures(lookup: Lookup): Map<String, MLFeatureValue> {
    val psi = lookup.psiElement
    if (psi == null) return emptyMap()
    return hashMapOf("scope" to MLFeatureValue.categorical(findElementScope(psi)))
  }

  private fun findElementScope(element: PsiElement): PhpElementScope {
    val scope = PhpPsiUtil.getParentByCondition<PsiElement>(element, PHP_SCOPE_CONDITION)
    // The order of these checks matters. The code fragment is tested before PsiFile, and Method is
    // tested ahead of Function. So a static method yields STATIC_METHOD, not FUNCTION.
    if (scope is PhpExpressionCodeFragment) return PhpElementScope.CODE_FRAGMENT
    if (scope is PhpNamespace) return PhpElementScope.NAMESPACE
    if (scope is PhpClass) return PhpElementScope.CLASS
    if (scope is Method) return findMethodScope(scope)
    if (scope is Function) return PhpElementScope.FUNCTION
    if (scope is PsiFile) return PhpElementScope.FILE
    // If no matching ancestor is found, every type check fails on null, so the result is OTHER.
    return PhpElementScope.OTHER
  }

  /**
   * The static flag separates STATIC_METHOD from METHOD.
   */
  private fun findMethodScope(scope: Method) = if (scope.isStatic) PhpElementScope.STATIC_METHOD else PhpElementScope.METHOD

}
