/*
 * A predicate that is true only for PhpClass instances, so null gives false.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.jetbrains.php.lang.psi.elements.PhpClass

private object PhpClassFilter: (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is PhpClass }
