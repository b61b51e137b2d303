package com.jetbrains.gateway.api

/**
 * Documentation that is a web page, opened in the browser.
 */
open class GatewayConnectorDocumentationPage(val url: String) : GatewayConnectorDocumentation(true, GatewayConnectorDocumentationPageOpenInBrowser(url))
