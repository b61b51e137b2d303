// Stand-in for the rd library's logging helpers (getLogger and lazy level functions).
@file:JvmName("LoggingKt")

package com.jetbrains.rd.util

inline fun <reified T> getLogger(): Logger = Logger(T::class.java.name)

fun getLogger(category: String): Logger = Logger(category)

inline fun Logger.trace(message: () -> Any?) {
  if (isEnabled(LogLevel.Trace)) log(LogLevel.Trace, message(), null)
}

inline fun Logger.debug(message: () -> Any?) {
  if (isEnabled(LogLevel.Debug)) log(LogLevel.Debug, message(), null)
}

inline fun Logger.info(message: () -> Any?) {
  if (isEnabled(LogLevel.Info)) log(LogLevel.Info, message(), null)
}

fun Logger.warn(message: Any?, throwable: Throwable? = null) = log(LogLevel.Warn, message, throwable)

inline fun Logger.warn(message: () -> Any?) {
  if (isEnabled(LogLevel.Warn)) log(LogLevel.Warn, message(), null)
}

fun Logger.error(message: Any?, throwable: Throwable? = null) = log(LogLevel.Error, message, throwable)
