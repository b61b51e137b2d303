package com.jetbrains.rdserver.daemon

internal class BackendMarkupSuppressorOnReleaseClosure(private val action: () -> Unit) : (Boolean) -> Unit {

  override fun invoke(released: Boolean) {
    if (!released) action()
  }
}
