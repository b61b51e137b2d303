package com.jetbrains.nodeJs

import com.intellij.javascript.debugger.LOG
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSessionListener

/**
 * Notes the end of a session started through the debug connector.
 */
internal class NodeDebugProgramRunnerSessionEndLogger(private val starter: XDebugProcessStarter) : XDebugSessionListener {
  override fun sessionStopped() {
    LOG.info("Node.js debug session ended ($starter)")
  }
}
