/*
 * Declares how a connection kind supplies a titled, iconed recents view; remembering defaults to
 * off and the id defaults to null.
 */
package com.jetbrains.gateway.api

import com.intellij.openapi.util.NlsContexts
import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.Icon
import javax.swing.JComponent

interface GatewayRecentConnections {
  @get:NlsContexts.DialogTitle
  val recentsTitle: String

  val recentsIcon: Icon

  fun shouldRemember(): Boolean = false

  fun updateRecentView()

  fun createRecentsView(lifetime: Lifetime): JComponent

  val id: String?
    get() = null
}
