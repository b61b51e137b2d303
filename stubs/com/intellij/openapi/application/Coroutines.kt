// Stand-in for the IDE platform's coroutine helpers: Dispatchers.EDT and invokeAndWaitIfNeeded.
@file:JvmName("CoroutinesKt")

package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.swing.SwingUtilities

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher get() = Dispatchers.Main

/**
 * The modality state is ignored here, unlike in the platform.
 */
fun <T> invokeAndWaitIfNeeded(modalityState: ModalityState? = null, runnable: () -> T): T {
  if (SwingUtilities.isEventDispatchThread()) return runnable()
  var result: Result<T>? = null
  SwingUtilities.invokeAndWait { result = runCatching(runnable) }
  return result!!.getOrThrow()
}
