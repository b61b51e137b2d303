// Stand-in for the IDE platform's remote-development helpers: sub-progress of an indicator, termination actions of a lifetime.
@file:JvmName("RemoteDevUtilKt")

package com.intellij.remoteDev.util

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rd.util.lifetime.Lifetime

/** A child indicator whose fraction moves the parent by at most [fraction]; texts and cancellation are shared. */
fun ProgressIndicator.createSubProgress(fraction: Double): ProgressIndicator {
  val parent = this
  val start = parent.fraction
  return object : EmptyProgressIndicator() {
    override fun setText(text: String?) { parent.text = text }
    override fun getText(): String? = parent.text
    override fun setText2(text: String?) { parent.text2 = text }
    override fun getText2(): String? = parent.text2
    override fun setFraction(value: Double) {
      super.setFraction(value)
      parent.fraction = start + fraction * value.coerceIn(0.0, 1.0)
    }
    override fun isCanceled(): Boolean = parent.isCanceled
    override fun cancel() = parent.cancel()
    override fun checkCanceled() = parent.checkCanceled()
  }
}

fun Lifetime.onTerminationOrNow(action: () -> Unit) {
  if (!onTerminationIfAlive(action)) action()
}
