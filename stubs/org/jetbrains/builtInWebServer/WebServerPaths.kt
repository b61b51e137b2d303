// Stand-in for the IDE platform's built-in web server path helpers: the path of a request as the client asked for it.
package org.jetbrains.builtInWebServer

/**
 * The URL path of a file of the project: the canonical path is relative to the project, and a request that did not come
 * through a custom host names the project as its first segment.
 */
fun getRequestPath(canonicalPath: CharSequence, projectNameIfNotCustomHost: String?): String {
  val path = canonicalPath.toString().trimStart('/')
  return if (projectNameIfNotCustomHost == null) "/$path" else "/$projectNameIfNotCustomHost/$path"
}
