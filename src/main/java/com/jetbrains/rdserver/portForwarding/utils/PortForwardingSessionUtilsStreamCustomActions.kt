/*
 * A stateless Function that turns a list of actions into a sequential stream of its elements,
 * which suits flattening lists with flatMap.
 */
package com.jetbrains.rdserver.portForwarding.utils

import com.intellij.openapi.actionSystem.AnAction
import java.util.function.Function
import java.util.stream.Stream

internal object PortForwardingSessionUtilsStreamCustomActions : Function<List<AnAction>, Stream<out AnAction>> {
  override fun apply(it: List<AnAction>): Stream<out AnAction> {
    return it.stream()
  }
}
