// Stand-in for the IDE platform's WebServerFileHandler: a handler that the built-in web server asks to serve a file of a project.
package org.jetbrains.builtInWebServer

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import io.netty.channel.Channel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders

abstract class WebServerFileHandler {
  /** Extensions of the files this handler runs as pages; a folder's index page may be one of them. */
  open val pageFileExtensions: List<String>
    get() = emptyList()

  /** Serves the file on the channel and returns true, or returns false to leave it to the next handler. */
  abstract fun process(pathInfo: PathInfo,
                       canonicalPath: CharSequence,
                       project: Project,
                       request: FullHttpRequest,
                       channel: Channel,
                       projectNameIfNotCustomHost: String?,
                       extraHeaders: HttpHeaders): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<WebServerFileHandler> = ExtensionPointName.create("com.intellij.webServerFileHandler")
  }
}
