// Stand-in for the platform's inspector protocol library: evaluates expressions in a call frame (Debugger.evaluateOnCallFrame).
package org.jetbrains.wip

import org.jetbrains.jsonProtocol.Request
import org.jetbrains.wip.protocol.debugger.EvaluateOnCallFrame
import org.jetbrains.wip.protocol.debugger.EvaluateOnCallFrameResult
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class WipEvaluateContext(private val callFrame: WipCallFrame, valueManager: WipValueManager) : WipEvaluateContextBase<EvaluateOnCallFrameResult>(valueManager) {
  override fun getWasThrown(data: EvaluateOnCallFrameResult): Boolean = data.wasThrown

  override fun getRemoteObjectValue(data: EvaluateOnCallFrameResult): RemoteObjectValue = data.result()

  override fun createRequest(expression: String, valueManager: WipValueManager, awaitPromise: Boolean): Request<EvaluateOnCallFrameResult> =
    EvaluateOnCallFrame(callFrame.callFrameId, expression, WipValueManager.EVALUATE_GROUP)
}
