/*
 * Serves jetbrains-gateway URLs by splitting the query into a connector name and its parameters.
 * Each registered GatewayUrlHandler extension is offered the pair in order, and the first to
 * return a non-null promise wins. That promise is bridged into the returned CompletableFuture
 * through success and error callbacks. When no connector is found, a completed result with exit
 * code 0 and a message is returned. Legacy answers the old scheme with an error text.
 */
package com.jetbrains.gateway

import com.intellij.diagnostic.LoadingState
import com.intellij.diagnostic.StartUpMeasurer
import com.intellij.ide.CliResult
import com.intellij.ide.ProtocolHandler
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayUrlHandler
import org.jetbrains.concurrency.Promise
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletableFuture.completedFuture

class GatewayProtocolHandler : ProtocolHandler {
  override fun getScheme(): String = "jetbrains-gateway"

  override fun process(query: String, indicator: ProgressIndicator): CompletableFuture<CliResult> {
    // The connector key is the leading alphanumeric part of the query
    val cutOff = query.indexOfFirst { !it.isLetterOrDigit() }
    // No non-alphanumeric character exists, as with "ssh" or an empty query, so there is no
    // separator to split on.
    if (cutOff < 0) {
      return completedFuture(
        CliResult(0, GatewayBundle.message("protocol.no.connector", query)))
    }

    StartUpMeasurer.compareAndSetCurrentState(LoadingState.COMPONENTS_LOADED, LoadingState.APP_STARTED)
    val connectorName = query.substring(0, cutOff)
    // The single separator character is skipped, then leading '#' characters are removed;
    // "ssh/#host=x" gives name "ssh" and params "host=x". A query starting with a separator yields
    // an empty connector name.
    val connectParams = query.substring(cutOff + 1).trimStart('#')

    for (connector in GatewayUrlHandler.EP.extensions) {
      // A null promise means this connector does not handle the name, so the loop moves on to the
      // next extension.
      val promise: Promise<*>? = connector.tryConnect(connectorName, connectParams, ConnectionRequestor.External)
      if (promise != null) {
        Logger.getInstance(GatewayProtocolHandler::class.java)
          .info("Open: $connectParams via ${connector::class.java.simpleName}")
        val future = CompletableFuture<CliResult>()
        promise.onSuccess(GatewayProtocolHandlerCompleteOnSuccess(future))
        promise.onError(GatewayProtocolHandlerCompleteOnError(future))

        // Returned before the promise settles; the callbacks above complete it later.
        return future
      }
    }

    // Reached only when every extension returned null.
    return completedFuture(
      CliResult(0, GatewayBundle.message("protocol.unknown.connector", connectorName)))
  }

  /**
   * Answers the old scheme without the hyphen and only points the user to the current scheme.
   */
  class Legacy : ProtocolHandler {
    override fun getScheme(): String = "jetbrainsgateway"

    override fun process(query: String, indicator: ProgressIndicator): CompletableFuture<CliResult> = completedFuture(
      CliResult(0, "Invalid URL: '${getScheme()}://$query'; should start with 'jetbrains-gateway://'"))
  }
}
