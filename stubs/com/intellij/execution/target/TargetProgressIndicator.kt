// Stand-in for the IDE platform's TargetProgressIndicator: where preparing a run target reports what it does.
package com.intellij.execution.target

interface TargetProgressIndicator {
  /** The current step, as a progress bar would show it. */
  var text: String?

  /** The detail line under the current step. */
  var details: String?

  /** One line of the target's own messages (connecting, uploading). */
  fun addSystemLine(message: String)

  fun addText(text: String) = addSystemLine(text)

  val isCanceled: Boolean

  fun stop()

  val isStopped: Boolean

  companion object {
    /** An indicator that reports nowhere. */
    @JvmField
    val EMPTY: TargetProgressIndicator = object : TargetProgressIndicator {
      override var text: String? = null
      override var details: String? = null
      override fun addSystemLine(message: String) {}
      override val isCanceled: Boolean get() = false
      override fun stop() {}
      override val isStopped: Boolean get() = false
    }
  }
}
