// Stand-in for the IDE platform's BuiltInServerOptions: the built-in web server's options (this host's server takes requests without a token).
package org.jetbrains.builtInWebServer

class BuiltInServerOptions {
  @Volatile
  var allowUnsignedRequests: Boolean = java.lang.Boolean.parseBoolean(System.getProperty("ide.built.in.web.server.allowUnsignedRequests", "true"))

  companion object {
    private val instance = BuiltInServerOptions()

    @JvmStatic
    fun getInstance(): BuiltInServerOptions = instance
  }
}
