// Stand-in for the platform's JavaScript debugger library: the value of an evaluation, or the exception it threw.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.Value

class EvaluateResult(val value: Value, val wasThrown: Boolean = false)
