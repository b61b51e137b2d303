/*
 * Converts a Vagrant configuration into credentials and then into an SSH configuration; the SSH
 * conversion calls the credential one, so both fail the same way when no Vagrant folder is set.
 */
package com.jetbrains.plugins.remotesdk.target.vagrant

import com.intellij.remote.RemoteCredentials
import com.intellij.remote.VagrantBasedCredentialsHolder
import com.intellij.ssh.config.unified.SshConfig
import com.jetbrains.plugins.remotesdk.VagrantCredentialsUtil

fun VagrantEnvironmentConfiguration.toRemoteCredentials(): RemoteCredentials {
  // A missing folder stops here with IllegalStateException before any Vagrant lookup.
  val vagrantFolder = vagrantFolder ?: throw IllegalStateException("Vagrant folder must be specified")
  val credentials = VagrantBasedCredentialsHolder(vagrantFolder, machineName)
  val remoteCredentials = VagrantCredentialsUtil.getAndCheckVagrantRemoteCredentials(credentials, true)
  return remoteCredentials
}

fun VagrantEnvironmentConfiguration.toSshConfig(): SshConfig {
  val remoteCredentials = toRemoteCredentials()
  return SshConfig(true).apply {
    username = remoteCredentials.userName
    host = remoteCredentials.host
    port = remoteCredentials.port
    authType = remoteCredentials.authType
    keyPath = remoteCredentials.privateKeyFile
    // Auth data is built from the same credentials and handed to saveAuthDataToPasswordSafe.
    val authData = SshConfig.AuthData.create(remoteCredentials)
    saveAuthDataToPasswordSafe(authData)
  }
}
