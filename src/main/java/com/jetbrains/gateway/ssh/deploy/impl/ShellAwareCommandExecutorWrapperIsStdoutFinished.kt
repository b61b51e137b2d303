package com.jetbrains.gateway.ssh.deploy.impl

import java.util.concurrent.CompletableFuture

internal class ShellAwareCommandExecutorWrapperIsStdoutFinished(private val completedFuture: CompletableFuture<*>) : (() -> Boolean) {
  override operator fun invoke() = completedFuture.isDone
}
