// Stand-in for the platform's JavaScript line breakpoint manager: the session's line breakpoints and where each is set in the VMs.
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.Vm
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class LineBreakpointManager(private val process: JavaScriptDebugProcess<*>) {
  private val breakpoints = CopyOnWriteArrayList<XLineBreakpoint<*>>()
  private val vmBreakpoints = ConcurrentHashMap<Pair<Vm, XLineBreakpoint<*>>, Breakpoint>()
  private val pending = ConcurrentHashMap.newKeySet<Pair<Vm, XLineBreakpoint<*>>>()

  val handler: XBreakpointHandler<XLineBreakpoint<XBreakpointProperties<*>>> =
    object : XBreakpointHandler<XLineBreakpoint<XBreakpointProperties<*>>>(JavaScriptBreakpointType::class.java) {
      override fun registerBreakpoint(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>) {
        breakpoints.add(breakpoint)
        process.collectVMs.forEach { setBreakpoint(it, breakpoint) }
      }

      override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>, temporary: Boolean) {
        breakpoints.remove(breakpoint)
        for (vm in process.collectVMs) {
          vmBreakpoints.remove(Pair(vm, breakpoint))?.let { vm.breakpointManager.remove(it) }
        }
      }
    }

  /** Sets in the VM every breakpoint it does not have yet. */
  fun setAll(vm: Vm) {
    breakpoints.forEach { setBreakpoint(vm, it) }
  }

  private fun setBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>) {
    val key = Pair(vm, breakpoint)
    if (vmBreakpoints.containsKey(key) || !pending.add(key)) return
    val file = VirtualFileManager.getInstance().findFileByUrl(breakpoint.fileUrl)
    val path = file?.path ?: VirtualFileManager.extractPath(breakpoint.fileUrl)
    val url = if (process.isFilePathRegexpCreator) null else "file://" + (if (path.startsWith("/")) path else "/$path")
    val urlRegex = if (process.isFilePathRegexpCreator) filePathRegex(path) else null
    vm.breakpointManager.setBreakpoint(url, urlRegex, breakpoint.line, breakpoint.conditionExpression?.expression)
      .onSuccess {
        vmBreakpoints[key] = it
        pending.remove(key)
        process.session.setBreakpointVerified(breakpoint)
      }
      .onError {
        pending.remove(key)
        process.session.setBreakpointInvalid(breakpoint, it.message)
      }
  }

  /** A breakpoint on line 0 of every script whose URL matches, so that the VM stops at each script's first statement. */
  fun setAnyFirstLineBreakpoint(vm: Vm, urlRegex: String) {
    vm.breakpointManager.setBreakpoint(null, urlRegex, 0, null)
  }

  /** The enabled line breakpoint of the file at the 0-based line. */
  fun findBreakpoint(file: VirtualFile, line: Int): XLineBreakpoint<*>? =
    breakpoints.firstOrNull { it.isEnabled && it.line == line && VirtualFileManager.getInstance().findFileByUrl(it.fileUrl) == file }

  companion object {
    /** A JavaScript regular expression matching the path itself or its file URL. */
    @JvmStatic
    fun filePathRegex(path: String): String {
      val escaped = StringBuilder()
      for (c in path) {
        if ("\\^$.|?*+()[]{}/".indexOf(c) >= 0) escaped.append('\\')
        escaped.append(c)
      }
      return "^(?:file://)?$escaped$"
    }
  }
}
