// Stand-in for the platform's JavaScriptDebuggerSettings: the application's JavaScript debugger options.
package com.intellij.javascript.debugger.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

@Service(Service.Level.APP)
class JavaScriptDebuggerSettings {
  /** A URL pattern (with * wildcards) of scripts that stepping skips. */
  class SteppingFilter(val urlPattern: String?)

  @Volatile
  var isDoNotStepIntoLibraryCode: Boolean = false

  @Volatile
  var isShowReturnValue: Boolean = true

  @Volatile
  var steppingFilters: List<SteppingFilter> = emptyList()

  companion object {
    @JvmStatic
    fun getInstance(): JavaScriptDebuggerSettings = ApplicationManager.getApplication().getService(JavaScriptDebuggerSettings::class.java)
  }
}
