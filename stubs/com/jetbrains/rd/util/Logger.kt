// Stand-in for the rd library's Logger: levels written through java.util.logging.
package com.jetbrains.rd.util

import java.util.logging.Level

enum class LogLevel(val julLevel: Level) { Trace(Level.FINEST), Debug(Level.FINE), Info(Level.INFO), Warn(Level.WARNING), Error(Level.SEVERE), Fatal(Level.SEVERE) }

class Logger(val category: String) {
  private val delegate = java.util.logging.Logger.getLogger(category)

  fun isEnabled(level: LogLevel): Boolean = delegate.isLoggable(level.julLevel)

  fun log(level: LogLevel, message: Any?, throwable: Throwable?) {
    if (throwable != null) delegate.log(level.julLevel, message?.toString() ?: "", throwable)
    else delegate.log(level.julLevel, message?.toString() ?: "")
  }
}
