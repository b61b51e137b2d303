/*
 * A predicate that keeps only classes that are traits.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.jetbrains.php.lang.psi.elements.PhpClass

internal object TraitClassFilter: (PhpClass) -> Boolean {
  override fun invoke(it: PhpClass) = it.isTrait }
