/*
 * Resolves a data id by asking the timestamp provider, then the optional parent, then each listed
 * provider in order, and returns the first non-null value.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.diagnostic.getOrLogException

internal class BackendActionDataContextCombinedProvider(private val timestampProvider: DataProvider, private val parentProvider: DataProvider?, private val providers: List<DataProvider>) : DataProvider {
  override fun getData(dataId: String): Any? {
    return (timestampProvider.getData(dataId) ?: parentProvider?.getData(dataId)) ?: run {
      var result: Any? = null
      for (provider in providers) {
        // A list provider that throws is logged and treated as null, so the search goes on to the
        // next one.
        val data = runCatching {
          provider.getData(dataId)
        }.getOrLogException(BackendActionDataContext.LOG)

        if(data != null) {
          result = data
          break;
        }
      }
      return result
    }
  }
}
