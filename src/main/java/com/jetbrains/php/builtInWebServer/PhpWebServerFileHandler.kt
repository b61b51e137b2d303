/*
 * Serves PHP pages from the built-in web server by passing each HTTP request to the project's
 * php-cgi over FastCGI. For a PHP file, it gets a request id from PhpCgiService, writes the HTTP
 * and file headers into a FastCGI request, then sends that with the request body. For any other
 * file it returns false and handles nothing.
 */
package com.jetbrains.php.builtInWebServer

import com.intellij.openapi.project.Project
import com.jetbrains.php.lang.PhpFileType
import io.netty.channel.Channel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders
import org.jetbrains.builtInWebServer.PathInfo
import org.jetbrains.builtInWebServer.WebServerFileHandler
import org.jetbrains.builtInWebServer.getRequestPath
import org.jetbrains.io.fastCgi.FastCgiRequest

private class PhpWebServerFileHandler : WebServerFileHandler() {
  /**
   * Extensions that count as page files; process itself decides by the resolved file type, not by
   * these.
   */
  override val pageFileExtensions: List<String> = listOf("php", "php5", "php4", "phtml", "hphp")

  override fun process(pathInfo: PathInfo,
                              canonicalPath: CharSequence,
                              project: Project,
                              request: FullHttpRequest,
                              channel: Channel,
                              projectNameIfNotCustomHost: String?,
                              extraHeaders: HttpHeaders): Boolean {
    if (pathInfo.fileType != PhpFileType.INSTANCE) {
      return false
    }

    val cgiService = PhpCgiService.getInstance(project)
    // The id ties the FastCGI reply back to this channel, request and extra headers inside
    // PhpCgiService.
    cgiService.allocateRequestId(channel, pathInfo, request, extraHeaders).let {
      val fastCgiRequest = FastCgiRequest(it, channel.alloc())
      fastCgiRequest.writeHeaders(request, channel)
      // The script path comes from the canonical path, and the project name is used only when the
      // request is not on a custom host.
      fastCgiRequest.writeFileHeaders(pathInfo, getRequestPath(canonicalPath, projectNameIfNotCustomHost))
      cgiService.send(fastCgiRequest, request.content())
      return true
    }
  }
}
