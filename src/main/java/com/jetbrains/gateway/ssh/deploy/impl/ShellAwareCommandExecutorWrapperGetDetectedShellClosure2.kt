/*
 * Exposes the wrapper's currentShell as a mutable property object, so reads and writes go straight
 * to the wrapper.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.gateway.ssh.RemoteCredentialsShell
import kotlin.reflect.KMutableProperty0

internal class ShellAwareCommandExecutorWrapperGetDetectedShellClosure2(
  wrapper: ShellAwareCommandExecutorWrapper
) : KMutableProperty0<RemoteCredentialsShell> by wrapper::currentShell
