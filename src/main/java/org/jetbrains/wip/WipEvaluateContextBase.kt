/*
 * Evaluates debugger expressions in a remote runtime and turns the protocol response into an
 * EvaluateResult. evaluate returns a cancelled promise once the value manager is obsolete.
 * Otherwise it rewrites the expression for await or object-literal handling and picks one of three
 * paths: a CallFunctionOn on a sole "this" object, the suspend context's evaluateHack for other
 * extra context, or a request built by the subclass's createRequest. Subclasses define the
 * response type DATA and how to read the remote value and the thrown flag from it.
 */
package org.jetbrains.wip

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.Function
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.jsonProtocol.Request
import org.jetbrains.wip.protocol.runtime.CallFunctionOn
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

abstract class WipEvaluateContextBase<DATA : Any>(valueManager: WipValueManager) : EvaluateContextBase<WipValueManager>(valueManager) {
  companion object {
    /**
     * Matches text whose trimmed form starts with "{" and ends with "}", for example " {a: 1} ".
     */
    val OBJECT_LITERAL_PATTERN: Pattern = Pattern.compile("^\\s*\\{.*}\\s*$")
  }

  override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean, project: Project?): Promise<EvaluateResult> {
    if (valueManager.isObsolete) {
      return Promises.cancelledPromise()
    }

    val (adjustedExpression, wrappedInAsync) = PromiseEvaluationHandler.handleAwait(expression, project)
    var actualExpression = adjustedExpression
    // Object-literal wrapping starts from the original expression and runs only when handleAwait
    // did not wrap it.
    if (!wrappedInAsync) {
      actualExpression = wrapObjectLiteral(expression, project)
    }

    if (additionalContext != null && !additionalContext.isEmpty()) {
      // A "this" value counts only when it is the sole entry, so {"this": x, "a": y} gives null
      // and goes to evaluateHack.
      val thisObject = if (additionalContext.size == 1) additionalContext.get("this") else null
      return if (thisObject is SerializableValue) {
        // Uses the original expression rather than the adjusted one, as a function body called
        // with the object's refId as receiver; refId must be non-null here.
        valueManager.commandProcessor
          .send(CallFunctionOn("function() {return " + expression + ";}", thisObject.refId!!))
          .then(WipEvaluateContextBaseEvaluateClosure(this))
      }
      else {
        valueManager.vm.suspendContextManager.evaluateHack.evaluate(expression, additionalContext, valueManager!!, this)
      }
    }

    val promise = valueManager.commandProcessor
      .send(this.createRequest(actualExpression, valueManager!!, wrappedInAsync))
    // The refresh hook is attached to the raw response promise before it is mapped to an
    // EvaluateResult.
    refreshOnDone(promise)
    return promise
      .then(object : Function<DATA, EvaluateResult> {
        override fun `fun`(it: DATA) : EvaluateResult {
          return processResponse(it, valueManager!!)
        }
      })
  }

  private fun wrapObjectLiteral(expression: String, project: Project?): String {
    if (project != null && OBJECT_LITERAL_PATTERN.matcher(expression).matches()) {
      // The reference starts out holding the original expression; the closure runs inside a read
      // action with it, and whatever the reference holds afterward is returned.
      val ref = AtomicReference<String?>()
      ref.set(expression)
      ReadAction.run<RuntimeException>(WipEvaluateContextBaseWrapObjectLiteralClosure(project, expression, ref))
      return ref.get()!!
    }
    else {
      return expression
    }
  }

  fun processResponse(data: DATA, valueManager: WipValueManager): EvaluateResult {
    // createValue must return a non-null value for the remote object, or this throws.
    val value = valueManager.createValue(getRemoteObjectValue(data))!!
    return EvaluateResult(value, getWasThrown(data))
  }

  /**
   * Caches are cleared before the remote objects are released.
   */
  public override fun releaseObjects() {
    valueManager.clearCaches()
    valueManager.releaseObjects()
  }

  protected abstract fun getWasThrown(data: DATA): Boolean

  protected abstract fun getRemoteObjectValue(data: DATA): RemoteObjectValue

  abstract fun createRequest(expression: String, valueManager: WipValueManager, awaitPromise: Boolean): Request<DATA>
}
