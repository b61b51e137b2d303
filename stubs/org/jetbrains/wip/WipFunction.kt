// Stand-in for the platform's inspector protocol library: a function of the VM; resolving it reads where it is defined.
package org.jetbrains.wip

import com.intellij.util.Function
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.values.FunctionValue
import org.jetbrains.wip.protocol.runtime.GetProperties
import org.jetbrains.wip.protocol.runtime.RemoteObjectValue

class WipFunction(remote: RemoteObjectValue, private val valueManager: WipValueManager) : WipObjectValue(remote, valueManager), FunctionValue {
  /** The script of the definition; empty until resolved. */
  @Volatile
  var scriptId: String = ""
    private set

  /** 0-based position of the function's parameter list. */
  @Volatile
  var openParenLine: Int = -1
    private set

  @Volatile
  var openParenColumn: Int = -1
    private set

  override fun resolve(): Promise<FunctionValue> {
    return valueManager.commandProcessor.send(GetProperties(refId!!, true)).then(Function {
      val location = it.internalProperties?.firstOrNull { property -> property.name() == "[[FunctionLocation]]" }?.value()?.value()?.asJsonObject
      if (location != null) {
        scriptId = location.get("scriptId").asString
        openParenLine = location.get("lineNumber").asInt
        openParenColumn = location.get("columnNumber").asInt
      }
      this
    })
  }
}
