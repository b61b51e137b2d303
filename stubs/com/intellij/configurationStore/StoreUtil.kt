// Stand-in for the IDE platform's StoreUtil: the host keeps settings in memory only, so there is nothing to flush.
package com.intellij.configurationStore

import com.intellij.openapi.components.ComponentManager

object StoreUtil {
  /**
   * Does nothing in this stub, unlike the platform, which writes the settings to disk.
   */
  fun saveSettings(componentManager: ComponentManager, forceSavingAllSettings: Boolean = false) { }
}
