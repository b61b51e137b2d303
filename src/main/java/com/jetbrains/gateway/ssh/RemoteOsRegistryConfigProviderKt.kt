/*
 * Builds the "RemoteDev" provider and reads its manual-deployment flag as a boolean.
 */
package com.jetbrains.gateway.ssh

import com.jetbrains.gateway.ssh.deploy.HostCommandExecutor

fun remoteHostSystemSettings(hostCommandExecutor: HostCommandExecutor): RemoteOsRegistryConfigProvider {
  return RemoteOsRegistryConfigProvider("RemoteDev", hostCommandExecutor)
}

suspend fun RemoteOsRegistryConfigProvider.manualDeploymentDisabled(): Boolean {
  val setting = get("disableManualDeployment")
  // A missing file gives null, which is false; after trimming, only "true" in any case counts, so
  // "TRUE\n" is true and "yes" is false.
  return setting?.value?.trim().toBoolean()
}
