// Stand-in for the platform's inspector protocol library: the style sheets a page VM reported (CSS.styleSheetAdded), forgotten on navigation.
package org.jetbrains.wip.org.jetbrains.wip

import com.intellij.javascript.debugger.CssManager
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import java.util.concurrent.ConcurrentHashMap

class WipCssManager(private val process: JavaScriptDebugProcess<*>) : CssManager {
  private val styleSheets = ConcurrentHashMap<String, String>()

  /** A style sheet by id and its URL. */
  fun styleSheetAdded(id: String, url: String) {
    styleSheets[id] = url
  }

  override fun clear() {
    styleSheets.clear()
  }
}
