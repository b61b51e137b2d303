/*
 * Wraps a Lifetime function as an object that forwards each call unchanged.
 */
package com.jetbrains.rdserver.daemon

import com.jetbrains.rd.util.lifetime.Lifetime

internal class BackendMarkupSuppressorSuppressHandler(private val action: (Lifetime) -> Unit) : (Lifetime) -> Unit {

  override fun invoke(lt: Lifetime) {
    action(lt)
  }
}
