/*
 * Returns the same wrapped DataContext on every get, so a fixed context can be passed where a
 * Supplier is expected.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.openapi.actionSystem.DataContext

import java.util.function.Supplier

internal class BeActionGroupPopupDataContextSupplier<T>(private val wrappedContext: DataContext) : Supplier<DataContext> {
  override fun get(): DataContext {
    return wrappedContext
  }
}
