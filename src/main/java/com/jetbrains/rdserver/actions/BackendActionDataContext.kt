package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.diagnostic.Logger

/**
 * The data context a guest's action runs in on the backend: the data the guest's action timestamps stand for comes first, then the
 * parent context's, then what the registered [BackendActionDataProvider]s make of the timestamps' data (the first that has any; a
 * provider that fails is logged and passed over).
 */
class BackendActionDataContext(timestampProvider: DataProvider, parent: DataContext?) : DataContext {
  private val combined: DataProvider = BackendActionDataContextCombinedProvider(
    timestampProvider,
    parent?.let { context -> DataProvider { dataId -> context.getData(dataId) } },
    BackendActionDataProvider.EP_NAME.extensionList.mapNotNull { it.create(timestampProvider) })

  override fun getData(dataId: String): Any? = combined.getData(dataId)

  companion object {
    val LOG: Logger = Logger.getInstance(BackendActionDataContext::class.java)
  }
}
