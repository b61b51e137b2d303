/*
 * Boolean callback that runs the wrapped action only on false.
 */
package com.jetbrains.rdserver.daemon

internal class BackendMarkupSuppressorReleaseListener(private val action: () -> Unit) : (Boolean) -> Unit {

  override fun invoke(released: Boolean) {
    if (!released) action()
  }
}
