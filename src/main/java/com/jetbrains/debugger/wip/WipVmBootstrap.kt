/*
 * Enables the page, network, console and worker domains of a WIP VM, then navigates it to a URL,
 * first setting an authentication header when needed.
 */
package com.jetbrains.debugger.wip

import com.intellij.util.Function
import com.intellij.util.Url
import org.jetbrains.builtInWebServer.BuiltInServerOptions
import org.jetbrains.builtInWebServer.acquireToken
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.ide.BuiltInServerManager
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.enableConsole
import org.jetbrains.wip.protocol.network.SetExtraHTTPHeaders
import org.jetbrains.wip.protocol.page.Navigate

class WipVmBootstrap(private val vm: WipVm) {
  fun init(): WipVmBootstrap {
    vm.enablePage()
    vm.enableNetwork()
    vm.commandProcessor.enableConsole()
    vm.enableWorkers()
    return this
  }

  @Suppress("UNCHECKED_CAST")
  fun navigate(url: Url): Promise<*> {
    // Navigate is sent only after the header promise resolves, so the token is in place before the
    // page's requests go out.
    return setAuthenticationToken(url)
      .thenAsync(Function { vm.commandProcessor.send(Navigate(url.toExternalForm())) as Promise<Any?> }
      )
  }

  private fun setAuthenticationToken(url: Url): Promise<Unit> {
    // The x-ijt token header is set only when unsigned requests are disallowed and the URL is on
    // the built-in server.
    if (!BuiltInServerOptions.getInstance().allowUnsignedRequests && BuiltInServerManager.getInstance()
        .isOnBuiltInWebServer(url)
    ) {
      return vm.commandProcessor.send(
        SetExtraHTTPHeaders(
          mapOf("x-ijt" to acquireToken())
        )
      )
    }
    // Otherwise an already resolved promise lets navigation proceed at once.
    return Promises.resolvedPromise()
  }
}
