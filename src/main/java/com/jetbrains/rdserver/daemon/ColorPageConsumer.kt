/*
 * Forwards each color settings page it receives to the registry model. The outer scope's host
 * turns the page into a page model, which is then fired on the registry's colorSettingsPage
 * signal.
 */
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.options.colors.ColorSettingsPage
import com.jetbrains.ide.model.highlighterRegistration.AbstractRegistryModel
import com.jetbrains.ide.model.highlighterRegistration.DefaultRegistryModel
import java.util.function.Consumer

internal class ColorPageConsumer<T>(
  private val outer: BackendHighlighterRegistrationsHost.BindWithModelScope,
  private val registry: AbstractRegistryModel,
) : Consumer<ColorSettingsPage> {
  override fun accept(page: ColorSettingsPage) {
    val m = registry
    // The cast throws ClassCastException if the registry is any AbstractRegistryModel other than a
    // DefaultRegistryModel.
    val backendModel = m as DefaultRegistryModel
    backendModel.colorSettingsPage.fire(outer.host.createPageModel(page))
  }

  companion object {
    /**
     * Each character is XORed with 82 xor a key picked by its index mod 7, and the resulting
     * string is interned.
     */
    private val encodedStrings = "".toCharArray().let { cs ->
      val n = cs.size
      for (i in 0 until n) {
        cs[i] = (cs[i].code.xor(82.xor(when (i % 7) {
          0 -> 40
          1 -> 86
          2 -> 17
          3 -> 75
          4 -> 76
          5 -> 65
          else -> 37
        }))).toChar()
      }
      String(cs).intern()
    }
  }
}
