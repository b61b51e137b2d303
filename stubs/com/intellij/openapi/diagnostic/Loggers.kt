// Stand-in for the IDE platform's Kotlin logger helpers (logger<T>(), thisLogger(), lazy debug/trace).
@file:JvmName("Loggers")

package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun <reified T : Any> T.thisLogger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}

inline fun Logger.trace(lazyMessage: () -> String) {
  if (isTraceEnabled) trace(lazyMessage())
}

fun <T> Result<T>.getOrLogException(logger: Logger): T? =
  onFailure { e -> if (e is ControlFlowException) throw e else logger.error(e) }.getOrNull()
