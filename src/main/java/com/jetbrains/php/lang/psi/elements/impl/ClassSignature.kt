/*
 * Maps a PHP class to its type signature by signing its fully qualified name with the CLASS key.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey

internal object ClassSignature: (PhpClass) -> String {
  override fun invoke(it: PhpClass) = PhpTypeSignatureKey.CLASS.sign(it.fqn) }
