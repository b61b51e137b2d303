// Stand-in for the platform's JavaScript debugger stack frame: a call frame with its source position, its scopes' variables and its evaluator.
package com.intellij.javascript.debugger

import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.Vm

class JsStackFrame(private val process: JavaScriptDebugProcess<*>, private val vm: Vm, val callFrame: CallFrame) : XStackFrame() {
  private val position: XSourcePosition? by lazy {
    val script = vm.scriptManager.getScript(callFrame)
    val file = script?.let { process.finder.findFile(it.url, process.session.project) }
    XDebuggerUtil.getInstance().createPosition(file, callFrame.line)
  }

  override fun getSourcePosition(): XSourcePosition? = position

  override fun getEvaluator(): XDebuggerEvaluator = JsEvaluator(process, callFrame.evaluateContext)

  override fun getEqualityObject(): Any = callFrame

  override fun customizePresentation(component: ColoredTextContainer) {
    component.append(callFrame.functionName ?: "(anonymous)", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    super.customizePresentation(component)
  }

  /** The variables of the frame's scopes except the global one, the innermost scope first; a name shows once. */
  override fun computeChildren(node: XCompositeNode) {
    val scopes = callFrame.variableScopes.filter { it.type != Scope.Type.GLOBAL }
    val all = AsyncPromise<List<List<Variable>>>()
    val loaded = arrayOfNulls<List<Variable>>(scopes.size)
    var left = scopes.size
    if (left == 0) all.setResult(emptyList())
    scopes.forEachIndexed { index, scope ->
      scope.variables.onSuccess {
        synchronized(loaded) {
          loaded[index] = it
          if (--left == 0) all.setResult(loaded.map { list -> list ?: emptyList() })
        }
      }.onError { all.setError(it) }
    }
    all.onSuccess {
      val children = XValueChildrenList()
      val seen = HashSet<String>()
      for (variable in it.flatten()) {
        val value = variable.value ?: continue
        if (seen.add(variable.name)) children.add(JsValue(process, variable.name, value))
      }
      node.addChildren(children, true)
    }.onError { node.setErrorMessage(it.message ?: it.toString()) }
  }
}
