/*
 * Adapts an AtomicBooleanProperty to a ComponentPredicate, so bound UI state follows the property.
 */
package com.jetbrains.gateway.ssh.panels

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.ui.layout.ComponentPredicate

class SshRecentConnectionsPanelPropertyPredicate(private val property: AtomicBooleanProperty) : ComponentPredicate() {
  override fun addListener(listener: (Boolean) -> Unit) {
    // Rereads the property after each change and passes that value on.
    property.afterChange { listener(property.get()) }
  }

  override fun invoke(): Boolean = property.get()
}
