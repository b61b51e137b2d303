/*
 * A single shared parameterless callback whose invocation does nothing.
 */
package com.jetbrains.gateway.thinClientLink

internal object ThinClientHandleNoOpLaunchCallback : () -> Unit {
  override fun invoke() {
    // NO-OP
  }
}
