/*
 * Looks up, in a given class, the method named by the wrapped element's originalName, and gives
 * null when none is found.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass

internal class MethodByNameLookup(private val element: PhpTraitUseRuleImpl.NonAbsoluteTraitUseRuleRenameableFakePsiElement
): (PhpClass) -> Method? {
  override fun invoke(it: PhpClass) = it.findMethodByName(element.originalName)
}
