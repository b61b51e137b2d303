package com.jetbrains.gateway

import com.intellij.ide.CliResult
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

/**
 * Completes the protocol request with a failure code and the error's message once the connector's promise fails.
 */
internal class GatewayProtocolHandlerCompleteOnError(private val future: CompletableFuture<CliResult>) : Consumer<Throwable> {
  override fun accept(error: Throwable) {
    future.complete(CliResult(1, error.message ?: error.toString()))
  }
}
