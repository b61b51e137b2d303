package com.jetbrains.gateway.ssh.deploy.impl

import java.util.concurrent.CompletableFuture

internal class ShellAwareCommandExecutorWrapperExecuteCommandWithLoginShellClosure4(private val completedFuture: CompletableFuture<*>) : (() -> Boolean) {
  override operator fun invoke() = completedFuture.isDone
}
