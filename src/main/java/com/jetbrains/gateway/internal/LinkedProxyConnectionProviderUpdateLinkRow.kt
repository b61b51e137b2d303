/*
 * Fills a UI DSL row for a running client with a link field prefilled from url, an update button
 * and a force check box.
 */
package com.jetbrains.gateway.internal

import com.intellij.ui.dsl.builder.Row
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.thinClientLink.ThinClientHandle
import java.net.URI
import javax.swing.JCheckBox

internal class LinkedProxyConnectionProviderUpdateLinkRow(private val url: String, private val clientHandle: ThinClientHandle) : (Row) -> Unit {
  override fun invoke(row: Row) {
    val tf = row.textField()

    // Assigned below, after the button that reads it has been added to the row
    lateinit var check: JCheckBox

    tf.component.text = url

    row.button(GatewayBundle.message("internal.linked.proxy.button.update.link")) {
      // The field and the check box are read when the button is clicked, so later edits are used.
      // A malformed link throws from URI.create.
      clientHandle.updateJoinLink(
        URI.create(tf.component.text.trim()),
        check.isSelected)
    }
    check = row.checkBox(GatewayBundle.message("internal.linked.proxy.checkbox.force")).component
  }
}
