// Stand-in for the IDE platform's connectionBuilder extension of remote credentials.
@file:JvmName("ConnectionBuilders")

package com.intellij.ssh

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.ui.SshPasswordPrompt

fun RemoteCredentials.connectionBuilder(project: Project? = null,
                                        allowDialogs: Boolean = true,
                                        authenticationPrompt: SshPasswordPrompt? = null,
                                        passwordPrompt: SshPasswordPrompt? = null): ConnectionBuilder =
  ConnectionBuilder(this, allowDialogs, authenticationPrompt ?: passwordPrompt)

/** A builder for work under the progress indicator (the stand-in connects the same way without one). */
fun RemoteCredentials.connectionBuilder(project: Project?, progressIndicator: com.intellij.openapi.progress.ProgressIndicator?): ConnectionBuilder =
  ConnectionBuilder(this, true, null)
