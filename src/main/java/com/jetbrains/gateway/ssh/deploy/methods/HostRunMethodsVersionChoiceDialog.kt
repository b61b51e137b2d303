/*
 * Shows a yes/no/cancel dialog saying the project is already open in a running host. The message
 * names the old host's app version and the product about to be deployed. The user's choice comes
 * back as the builder's integer result.
 */
package com.jetbrains.gateway.ssh.deploy.methods

import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.GatewayBundle
import kotlinx.coroutines.CoroutineScope

// Asks whether to use the already launched host version or the new one
internal class HostRunMethodsVersionChoiceDialog(
  private val oldHostStatus: UnattendedHostStatus,
  private val productToDeploy: String
) : suspend (CoroutineScope) -> Int {
  override suspend fun invoke(scope: CoroutineScope): Int {
    // The button labels are set so that yes means deploy the new version and no means keep the
    // already launched one, while cancel keeps its default meaning.
    return MessageDialogBuilder.yesNoCancel(
      GatewayBundle.message("projectIsAlreadyOpenedDialog.title"),
      GatewayBundle.message("projectIsAlreadyOpenedDialog.message", oldHostStatus.appVersion,
                            productToDeploy)
    ).noText(GatewayBundle.message("projectIsAlreadyOpenedDialog.option.useAlreadyLaunchedVersion"))
      .yesText(GatewayBundle.message("projectIsAlreadyOpenedDialog.option.useNewVersion"))
      .guessWindowAndAsk()
  }
}
