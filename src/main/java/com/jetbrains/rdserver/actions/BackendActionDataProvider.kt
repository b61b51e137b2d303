/*
 * Declares an extension that builds a data provider from a given one, plus the extension point
 * through which implementations are registered.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.extensions.ExtensionPointName

interface BackendActionDataProvider {
  fun create(dataProvider: DataProvider): DataProvider?

  companion object {
    val EP_NAME: ExtensionPointName<BackendActionDataProvider> = ExtensionPointName.create("")
  }
}
