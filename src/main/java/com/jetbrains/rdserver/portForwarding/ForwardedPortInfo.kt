package com.jetbrains.rdserver.portForwarding

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.codeWithMe.model.RdPortType
import com.jetbrains.rdserver.portForwarding.remoteDev.PortEventsProcessor

/** A host port offered to the guests: its type, where the request came from, and whom to tell how forwarding went. */
data class ForwardedPortInfo(
  val hostPort: Int,
  val type: RdPortType,
  val origin: String,
  val customActions: List<AnAction> = emptyList(),
  val eventsProcessor: PortEventsProcessor? = null,
)
