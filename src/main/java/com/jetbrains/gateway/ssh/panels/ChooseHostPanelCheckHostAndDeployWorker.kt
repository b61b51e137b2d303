/*
 * Wraps the host check and worker deployment as a suspend function over a progress scope, passing
 * the scope's indicator and the panel context to DeployFlowUtil.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.rd.util.ProgressCoroutineScope
import com.jetbrains.gateway.ssh.DeployFlowUtil
import com.jetbrains.gateway.ssh.SshMultistagePanelContext

internal class ChooseHostPanelCheckHostAndDeployWorker(private val context: SshMultistagePanelContext) :
  suspend (ProgressCoroutineScope) -> Boolean {
  override suspend fun invoke(scope: ProgressCoroutineScope): Boolean {
    val worker = DeployFlowUtil.checkHostAndDeployWorker(scope.indicator, context)
    // The worker is dropped. Only whether one was returned reaches the caller, and null counts as
    // failure.
    return worker != null
  }
}
