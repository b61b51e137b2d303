/*
 * Resolves the method behind a trait use rule element through its sig. It gives null while indexes
 * are unusable: either at once in dumb mode, or when an IndexNotReadyException is thrown during
 * the lookup.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.util.Computable
import com.jetbrains.php.lang.psi.elements.Method

internal class OriginalMethodComputable(private val element: PhpTraitUseRuleImpl.TraitUseRuleRenameableFakePsiElement):
  Computable<Method?> {
  override fun compute(): Method? {
    return if (DumbService.isDumb(element.project)) null else try {
      element.getOriginalMethod(element.sig)
    } catch (e: IndexNotReadyException) {
      null
    }
  }
}
