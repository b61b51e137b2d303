// Stand-in for the platform's JavaScript debugger library: parses the URLs a VM reports (web URLs, file URLs, plain paths).
package org.jetbrains.debugger

import com.intellij.util.Url
import com.intellij.util.Urls

object ScriptDebuggerUrls {
  /** A URL with a scheme, or a local absolute path as a file URL; null when it is neither. */
  @JvmStatic
  fun parse(url: String, asLocalIfNoScheme: Boolean): Url? {
    if (url.isEmpty()) return null
    if (url.startsWith("/") || (url.length > 2 && url[1] == ':' && (url[2] == '\\' || url[2] == '/'))) {
      return if (asLocalIfNoScheme) Urls.newFromIdea("file://" + url.replace('\\', '/').let { if (it.startsWith("/")) it else "/$it" }) else null
    }
    if (!url.contains("://")) return null
    return Urls.parseEncoded(url)
  }
}
