/*
 * Converts stored remote credentials into the SSH session key and session config used by the
 * transport layer. The key holds only user, host and port. The config comes from the credentials'
 * connection builder, with the given timeout applied.
 */
@file:JvmName("SshConnectionServiceUtil")

package com.jetbrains.plugins.remotesdk.transport

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SessionConfig
import com.intellij.ssh.SshSessionKey
import com.intellij.ssh.connectionBuilder
import java.util.concurrent.TimeUnit
import kotlin.ReplaceWith
import kotlin.jvm.JvmOverloads

/**
 * A null user name becomes an empty string, so null and empty user names map to equal keys.
 */
fun remoteCredentialsToSessionKey(data: RemoteCredentials): SshSessionKey =
    SshSessionKey(data.userName ?: "", data.host, data.port)

@Deprecated("Inline me", ReplaceWith("RemoteCredentialsUtil.connectionBuilder(project, progressIndicator).withConnectionTimeout(timeout, timeUnit).buildSessionConfig()", "com.intellij.ssh.RemoteCredentialsUtil"))
@JvmOverloads
fun remoteCredentialsToSessionConfig(data: RemoteCredentials, timeout: Long = 0, timeUnit: TimeUnit = TimeUnit.SECONDS, project: Project?, progressIndicator: ProgressIndicator? = null): SessionConfig {
  return data.connectionBuilder(project, progressIndicator).withConnectionTimeout(timeout, timeUnit).buildSessionConfig()
}
