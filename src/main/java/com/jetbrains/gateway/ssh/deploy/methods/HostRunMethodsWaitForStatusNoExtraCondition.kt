/*
 * Extra condition for waiting on a status that always returns true.
 */
package com.jetbrains.gateway.ssh.deploy.methods

internal object HostRunMethodsWaitForStatusNoExtraCondition : () -> Boolean {
  override fun invoke(): Boolean = true
}
