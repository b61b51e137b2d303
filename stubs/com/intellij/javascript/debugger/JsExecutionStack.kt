// Stand-in for the platform's JavaScript debugger execution stack: the frames of a pause.
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import org.jetbrains.debugger.SuspendContext

class JsExecutionStack(process: JavaScriptDebugProcess<*>, context: SuspendContext<*>) : XExecutionStack("JavaScript") {
  private val frames: List<JsStackFrame> = context.frames.map { JsStackFrame(process, context.vm, it) }

  override fun getTopFrame(): XStackFrame? = frames.firstOrNull()

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    container.addStackFrames(if (firstFrameIndex >= frames.size) emptyList() else frames.subList(firstFrameIndex, frames.size), true)
  }
}
