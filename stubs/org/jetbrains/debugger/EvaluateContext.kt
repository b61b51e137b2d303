// Stand-in for the platform's JavaScript debugger library: where expressions are evaluated (a call frame, or the VM's global scope).
package org.jetbrains.debugger

import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise

interface EvaluateContext {
  fun evaluate(expression: String, additionalContext: Map<String, Any>? = null, enableBreak: Boolean = false, project: Project? = null): Promise<EvaluateResult>
}
