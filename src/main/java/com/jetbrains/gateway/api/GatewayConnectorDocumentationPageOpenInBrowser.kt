package com.jetbrains.gateway.api

import com.intellij.ide.BrowserUtil

// Opens the given documentation URL in the browser.
internal class GatewayConnectorDocumentationPageOpenInBrowser(private val url: String) : () -> Unit {

  /**
   * Invoked as a plain function, so callers need no Gateway-specific callback type.
   */
  override fun invoke() {
    BrowserUtil.browse(url)
  }
}
