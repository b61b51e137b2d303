/*
 * Supplies the remove-from-recent text by looking up bundle key ssh.remove.last each time get() is
 * called.
 */
package com.jetbrains.gateway.ssh.panels

import com.jetbrains.gateway.GatewayBundle

import java.util.function.Supplier

internal object SshRecentConnectionsPanelRemoveFromRecentText : Supplier<String> {
    override fun get(): String {
      return GatewayBundle.message("ssh.remove.last")
    }
  }
