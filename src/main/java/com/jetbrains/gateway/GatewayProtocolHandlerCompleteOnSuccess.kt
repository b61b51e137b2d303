package com.jetbrains.gateway

import com.intellij.ide.CliResult
import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

/**
 * Completes the protocol request successfully once the connector's promise succeeds.
 */
internal class GatewayProtocolHandlerCompleteOnSuccess(private val future: CompletableFuture<CliResult>) : Consumer<Any?> {
  override fun accept(result: Any?) {
    future.complete(CliResult.OK)
  }
}
