// Stand-in for the platform's JavaScript debugger value: a named JavaScript value in the debugger tree, its properties as children.
package com.intellij.javascript.debugger

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.presentation.XRegularValuePresentation
import com.intellij.xdebugger.frame.presentation.XStringValuePresentation
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

class JsValue(private val process: JavaScriptDebugProcess<*>, name: String, val value: Value) : XNamedValue(name) {
  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    // a function's description is its source: its first line names it
    val text = (if (value.type == ValueType.FUNCTION) value.valueString?.lineSequence()?.first()?.removeSuffix("{")?.trimEnd() else value.valueString) ?: ""
    val presentation = when (value.type) {
      ValueType.STRING -> XStringValuePresentation(text)
      ValueType.OBJECT, ValueType.ARRAY, ValueType.FUNCTION, ValueType.NODE -> XRegularValuePresentation(text, (value as? ObjectValue)?.className)
      else -> XRegularValuePresentation(text, value.type.name.lowercase())
    }
    node.setPresentation(null, presentation, value is ObjectValue)
  }

  override fun computeChildren(node: XCompositeNode) {
    val objectValue = value as? ObjectValue
    if (objectValue == null) {
      node.addChildren(XValueChildrenList.EMPTY, true)
      return
    }
    objectValue.properties
      .onSuccess {
        val children = XValueChildrenList()
        for (variable in it) {
          variable.value?.let { value -> children.add(JsValue(process, variable.name, value)) }
        }
        node.addChildren(children, true)
      }
      .onError { node.setErrorMessage(it.message ?: it.toString()) }
  }
}
