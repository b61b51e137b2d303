// Stand-in for the platform's inspector protocol library: makes an object literal given as an expression evaluate as one (not as a block).
package org.jetbrains.wip

import com.intellij.openapi.project.Project
import com.intellij.util.ThrowableRunnable
import java.util.concurrent.atomic.AtomicReference

class WipEvaluateContextBaseWrapObjectLiteralClosure(private val project: Project, private val expression: String, private val ref: AtomicReference<String?>) : ThrowableRunnable<RuntimeException> {
  override fun run() {
    val trimmed = expression.trim()
    // a block ends its last statement with ; or holds statements on several lines; an object literal does neither at its top level
    if (!trimmed.removeSuffix("}").trimEnd().endsWith(";")) {
      ref.set("($expression)")
    }
  }
}
