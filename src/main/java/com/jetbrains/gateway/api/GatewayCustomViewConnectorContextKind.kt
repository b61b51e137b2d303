package com.jetbrains.gateway.api

/**
 * Where a custom connector view is shown.
 */
enum class GatewayCustomViewConnectorContextKind {
  /**
   * Passed to getCustomView to say which of the two places the view is for.
   */
  WELCOME_SCREEN,
  SIDEBAR
}
