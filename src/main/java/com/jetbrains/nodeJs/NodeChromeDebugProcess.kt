package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.debugger.wip.ChromeDebugProcess
import com.jetbrains.debugger.wip.WipLocalVmConnection

/**
 * The debug process of a Node.js run: the inspector protocol debug process over a connection to the local Node.js process.
 */
class NodeChromeDebugProcess(session: XDebugSession,
                             finder: DebuggableFileFinder,
                             connection: WipLocalVmConnection,
                             executionResult: ExecutionResult?) : ChromeDebugProcess(session, finder, connection, executionResult)
