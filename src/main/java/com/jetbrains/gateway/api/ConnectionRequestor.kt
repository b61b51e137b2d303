package com.jetbrains.gateway.api

/**
 * Who asked for a connection: this application's own UI, or a link opened from outside.
 */
enum class ConnectionRequestor {
  /**
   * Passed with each request to connection providers and URL handlers.
   */
  Local,
  External
}
