/*
 * Delegates get and set of the wrapper's currentShell, letting callers hold the property itself
 * rather than a copied value.
 */
package com.jetbrains.gateway.ssh.deploy.impl

import com.jetbrains.gateway.ssh.RemoteCredentialsShell
import kotlin.reflect.KMutableProperty0

internal class ShellAwareCommandExecutorWrapperGetDetectedShellClosure3x1(
  wrapper: ShellAwareCommandExecutorWrapper
) : KMutableProperty0<RemoteCredentialsShell> by wrapper::currentShell
