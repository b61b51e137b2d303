package com.jetbrains.rdserver.quickDoc

import com.intellij.openapi.Disposable
import com.jetbrains.rd.ide.model.RichAttributedStringModel
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Serves quick documentation to guests; answers that arrive after the service is disposed are dropped.
 */
class BackendQuickDocHost : Disposable {
  /**
   * Work bound to serviceLifetime ends when the service is disposed.
   */
  private val serviceLifetimeDefinition = LifetimeDefinition()

  val serviceLifetime: Lifetime
    get() = serviceLifetimeDefinition

  override fun dispose() {
    serviceLifetimeDefinition.terminate()
  }

  companion object {
    internal const val NO_DOCUMENTATION_TEXT = "No documentation found."

    /**
     * This is a single run of text with no attributes.
     */
    internal fun getRichText(text: String) = RichAttributedTextModel(listOf(RichAttributedStringModel(text, null)))
  }
}
