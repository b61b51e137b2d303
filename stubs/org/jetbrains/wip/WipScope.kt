// Stand-in for the platform's inspector protocol library: a scope of a call frame; its variables are the properties of its scope object.
package org.jetbrains.wip

import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.Variable
import org.jetbrains.wip.protocol.debugger.ScopeValue

class WipScope(private val scope: ScopeValue, private val valueManager: WipValueManager) : Scope {
  override val type: Scope.Type = when (scope.type()) {
    "global" -> Scope.Type.GLOBAL
    "local" -> Scope.Type.LOCAL
    "closure" -> Scope.Type.CLOSURE
    "catch" -> Scope.Type.CATCH
    "with" -> Scope.Type.WITH
    "block" -> Scope.Type.BLOCK
    "script" -> Scope.Type.SCRIPT
    else -> Scope.Type.UNKNOWN
  }

  override val description: String?
    get() = scope.type()

  override val variables: Promise<List<Variable>>
    get() = WipObjectValue(scope.`object`(), valueManager).properties
}
