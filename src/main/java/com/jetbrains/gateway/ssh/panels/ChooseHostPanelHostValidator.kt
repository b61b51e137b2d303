/*
 * Validates the host field for a ComponentValidator. Empty text yields a specify-host error
 * attached to the field, and any other text passes.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.jetbrains.gateway.GatewayBundle
import java.util.function.Supplier

internal class ChooseHostPanelHostValidator(private val field: JBTextField) : Supplier<ValidationInfo?> {
    override fun get(): ValidationInfo? {
      return if (value == null) ValidationInfo(GatewayBundle.message("ssh.specify.host"), field) else null
    }

    /**
     * Maps empty text to null, so only the empty string fails; whitespace alone still passes.
     */
    private val value
      get() = field.text.takeIf {
        it.isNotEmpty()
      }
  }
