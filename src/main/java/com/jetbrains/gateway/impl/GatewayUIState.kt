/*
 * Persisted state for GatewayUIService: the last selected connector id.
 */
package com.jetbrains.gateway.impl

import com.intellij.openapi.components.BaseState

class GatewayUIState : BaseState() {
  var lastSelectedConnectorId by string()
}
