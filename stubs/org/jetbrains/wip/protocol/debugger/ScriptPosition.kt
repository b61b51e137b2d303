// Stand-in for the platform's inspector protocol library: a Debugger.ScriptPosition.
package org.jetbrains.wip.protocol.debugger

class ScriptPosition(val lineNumber: Int, val columnNumber: Int)
