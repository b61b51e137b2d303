/*
 * Predicate that accepts any host status that was actually obtained and rejects null.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus

internal object HostRunMethodsAnyStatusCheck : (UnattendedHostStatus?) -> Boolean {
  override fun invoke(it: UnattendedHostStatus?): Boolean = it != null
}
