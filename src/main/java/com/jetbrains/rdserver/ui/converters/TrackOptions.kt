package com.jetbrains.rdserver.ui.converters

import com.intellij.codeWithMe.ClientId
import java.awt.Component

/**
 * How a Swing component converted into a client's UI model is kept in step with it: for which client, whether changes the client
 * makes to the model are carried back into the component ([modelChangeTrack]), the component such a change goes to (by default the
 * converted one), and what runs before and after a change coming from the model or from the component.
 */
data class TrackOptions(
  val clientId: ClientId? = null,
  val modelChangeTrack: Boolean = true,
  val modelChangeComponentProvider: (() -> Component?)? = null,
  val beforeModelChange: (() -> Unit)? = null,
  val afterModelChange: (() -> Unit)? = null,
  val beforeComponentChange: (() -> Unit)? = null,
  val afterComponentChange: (() -> Unit)? = null,
)
