/*
 * A PHP scope with no content: each call builds a new control flow from the empty one, and clear
 * does nothing.
 */
package com.jetbrains.php.lang.psi.elements.impl

import com.jetbrains.php.codeInsight.PhpScope
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowImpl

internal class EmptyScope : PhpScope {
  override fun getControlFlow(): PhpControlFlowImpl = PhpControlFlowImpl(PhpControlFlowImpl.EMPTY)
  override fun clear() = Unit
}
