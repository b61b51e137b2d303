// Stand-in for the platform's JavaScript line breakpoint type: breakpoints on lines of JavaScript files that hold code.
package com.intellij.javascript.debugger.breakpoints

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import java.nio.charset.StandardCharsets

class JavaScriptBreakpointType : XLineBreakpointType<XBreakpointProperties<*>>("javascript", "JavaScript Line Breakpoints") {
  private val extensions = setOf("js", "mjs", "cjs", "jsx", "ts", "mts", "cts", "tsx")

  /** A line of a JavaScript or TypeScript file with something on it other than a comment. */
  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean {
    if (file.extension?.lowercase() !in extensions) return false
    val text = String(file.contentsToByteArray(), StandardCharsets.UTF_8).lines().getOrNull(line)?.trim() ?: return false
    return text.isNotEmpty() && !text.startsWith("//") && !text.startsWith("*") && !text.startsWith("/*")
  }

  override fun createBreakpointProperties(file: VirtualFile, line: Int): XBreakpointProperties<*>? = null
}
