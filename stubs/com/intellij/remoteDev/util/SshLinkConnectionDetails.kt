// Stand-in for the IDE platform's SSH details of a connection link (host, user, port parameters).
package com.intellij.remoteDev.util

data class SshLinkConnectionDetails(val host: String, val user: String, val port: Int) {
  companion object {
    fun fromParams(parameters: Map<String, String>): SshLinkConnectionDetails =
      SshLinkConnectionDetails(parameters["host"] ?: error("No 'host' in link parameters"),
                               parameters["user"] ?: System.getProperty("user.name"),
                               parameters["port"]?.toInt() ?: 22)
  }
}
