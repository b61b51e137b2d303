/*
 * Routes connection links. tryConnect claims only the "cwm" key and returns a promise that
 * resolves when performConnect calls back; for any other key it returns null so other handlers may
 * try. performConnect either parses the parameters of a recognised connect link and hands them to
 * GatewayUI, or passes any other text to CodeWithMeGuestLauncher to fetch a compatible client and
 * launch it.
 */
package com.jetbrains.gateway.cwm

import com.intellij.openapi.diagnostic.logger
import com.intellij.remoteDev.downloader.CodeWithMeGuestLauncher
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.api.ConnectionRequestor
import com.jetbrains.gateway.api.GatewayUI
import com.jetbrains.gateway.api.GatewayUrlHandler
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class CodeWithMeUrlHandler : GatewayUrlHandler {
  override fun tryConnect(key: String, rest: String, requestor: ConnectionRequestor): Promise<Unit>? {
    if (key.equals("cwm", ignoreCase = true)) {
      val promise = AsyncPromise<Unit>()
      performConnect(rest) {
        promise.setResult(Unit)
      }
      return promise
    }
    return null
  }

  companion object {
    private val LOG = logger<CodeWithMeUrlHandler>()

    fun performConnect(url: String, onDone: () -> Unit) {
      LOG.info("Performing connect with link: '$url'")

      val gatewayPrefixUntilParams = "jetbrains-gateway://connect#"
      val httpPrefixUntilParams = "https://code-with-me.jetbrains.com/remoteDev#"
      // Both recognised prefixes end in '#', so the remaining text is a parameter string. The
      // branch below picks which prefix length to cut.
      if (url.startsWith(gatewayPrefixUntilParams) || url.startsWith(httpPrefixUntilParams)) {
        val rest = url.substring(
          if (url.startsWith("jetbrains-gateway://connect")) {
            gatewayPrefixUntilParams.length
          } else {
            httpPrefixUntilParams.length
          }
        )

        val params = RemoteDevProtocolUtil.parseParamsString(rest)
        GatewayUI.getInstance().connect(params)
      }
      else {
        // onDone is invoked only from this launcher callback.
        CodeWithMeGuestLauncher.downloadCompatibleClientAndLaunch(
          null,
          url,
          GatewayBundle.message("connector.cwm.dialog.title")
        ) {
          onDone()
        }
      }
    }
  }
}
