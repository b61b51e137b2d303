/*
 * Callback that completes a pending RdTask with the documentation info it is given.
 */
package com.jetbrains.rdserver.quickDoc

import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.util.lifetime.isNotAlive

internal class FetchDocumentationCallback(private val host: BackendQuickDocHost,
                                          private val result: RdTask<QuickDocElementInfo>)
  : Function1<QuickDocElementInfo, Unit> {
  override fun invoke(info: QuickDocElementInfo) {
    // Once the host's service lifetime has ended, the task is left unset instead of being
    // completed.
    if (host.serviceLifetime.isNotAlive) return
    result.set(info)
  }
}
