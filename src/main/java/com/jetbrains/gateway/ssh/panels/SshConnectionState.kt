package com.jetbrains.gateway.ssh.panels

/**
 * Persisted state of an SSH console: the encoding name and which connection it is bound to.
 */
class SshConnectionState {
  /**
   * Every field starts as null and stays null until a value is stored.
   */
  var myEncoding: String? = null
  var myConnectionType: String? = null
  var myConnectionId: String? = null
  var myAdditionalData: String? = null
}
