// Stand-in for the platform's inspector protocol library: a call frame of a paused VM.
package org.jetbrains.wip

import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.Scope
import org.jetbrains.wip.protocol.debugger.CallFrameValue
import org.jetbrains.wip.protocol.debugger.LocationValue

class WipCallFrame(private val frame: CallFrameValue, private val valueManager: WipValueManager) : CallFrame {
  val callFrameId: String = frame.callFrameId()

  val scriptId: String? = frame.location().scriptId()

  /** Where the frame's function starts. */
  val functionLocation: LocationValue? = frame.functionLocation

  override val functionName: String? = frame.functionName().ifEmpty { null }

  override val line: Int = frame.location().lineNumber

  override val column: Int = frame.location().columnNumber

  override val variableScopes: List<Scope> by lazy { frame.scopeChain().map { WipScope(it, valueManager) } }

  override val evaluateContext: EvaluateContext by lazy { WipEvaluateContext(this, valueManager) }
}
