package com.jetbrains.debugger.wip

import com.intellij.util.Function
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.wip.WipVm

/**
 * Names the VM after its process from the evaluated "pid|argv" text: the pid and the script it runs.
 */
internal class ChromeDebugProcessApplyProcessName(private val vm: WipVm) : Function<EvaluateResult, Unit> {
  override fun `fun`(result: EvaluateResult) {
    val text = result.value.valueString ?: return
    val separator = text.indexOf('|')
    if (result.wasThrown || separator < 0) return
    val argv = text.substring(separator + 1).split(',')
    val script = argv.getOrNull(1) ?: argv.firstOrNull() ?: ""
    vm.title = "${script.substringAfterLast('/')} (pid ${text.substring(0, separator)})"
  }
}
