// Stand-in for the platform's V8ValueMarkerProvider: lets the user mark JavaScript objects, known by their remote object id.
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XValueMarkerProvider
import org.jetbrains.debugger.values.ObjectValue

class V8ValueMarkerProvider(private val process: JavaScriptDebugProcess<*>) : XValueMarkerProvider<JsValue, String>(JsValue::class.java) {
  override fun canMark(value: JsValue): Boolean = value.value is ObjectValue && getMarker(value) != null

  /** The object's id in the VM. */
  override fun getMarker(value: JsValue): String? = (value.value as? ObjectValue)?.valueId
}
