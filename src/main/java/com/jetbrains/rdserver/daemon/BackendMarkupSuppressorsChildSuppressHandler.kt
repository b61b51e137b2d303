/*
 * Lifetime callback that suppresses the given child suppressor for that lifetime, passing the
 * reason that was fixed when the handler was created.
 */
package com.jetbrains.rdserver.daemon

import com.jetbrains.rd.util.lifetime.Lifetime

internal class BackendMarkupSuppressorsChildSuppressHandler(private val childSuppressor: BackendMarkupSuppressor,
                                                               private val reason: String) : (Lifetime) -> Unit {

  override fun invoke(lt: Lifetime) {
    childSuppressor.suppress(lt, reason)
  }
}
