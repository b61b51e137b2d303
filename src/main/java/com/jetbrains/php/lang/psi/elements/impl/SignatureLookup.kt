/*
 * Wraps the PHP index's results for a type signature string in a sequence of named elements.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.jetbrains.php.PhpIndex
import com.jetbrains.php.lang.psi.elements.PhpNamedElement

internal class SignatureLookup(private val index: PhpIndex): (String) -> Sequence<PhpNamedElement> {
  override fun invoke(it: String) = index.getBySignature(it).asSequence()
}
