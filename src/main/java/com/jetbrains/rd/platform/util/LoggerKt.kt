/*
 * Logging helpers on the platform Logger: a typed logger lookup, debug and trace calls that build
 * messages lazily, exception catching that logs and returns null, and bracket helpers that hand
 * start and end logging actions to Lifetime.bracket. Level checks run before any message lambda,
 * so disabled levels skip string building.
 */
package com.jetbrains.rd.platform.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CancellationException

inline fun <reified T: Any> getLogger(): Logger = Logger.getInstance(T::class.java)

@Deprecated("Use platform API",
            replaceWith = ReplaceWith("debug", imports = ["com.intellij.openapi.diagnostic.debug"]))
inline fun Logger.debug(noinline printer: () -> String) {
  if (isDebugEnabled) debug(printer())
}

@Deprecated("Use platform API",
            replaceWith = ReplaceWith("trace", imports = ["com.intellij.openapi.diagnostic.trace"]))
inline fun Logger.trace(noinline printer: () -> String) {
  if (isTraceEnabled) trace(printer())
}

@Deprecated("Use platform API",
            replaceWith = ReplaceWith("runAndLogException(runnable)", imports = ["com.intellij.openapi.diagnostic.runAndLogException"]))
inline fun <T> Logger.catchAndLog(runnable: () -> T): T? {
  return runCatching(runnable).getOrLogException(this)
}

fun Logger.infoBracket(lifetime: Lifetime, start : String, end : String) {
  lifetime.bracket({
    info(start)
  }, {
    info(end) })
}

fun Logger.debugBracket(lifetime: Lifetime, start: String, end: String) {
  // The level is checked once, at the call; if debug is off then, neither message is logged even
  // if debug is enabled later.
  if (!isDebugEnabled) return
  lifetime.bracket({ debug(start) }, { debug(end) })
}

@Deprecated("Use overload with lazy parameters")
fun Logger.traceBracket(lifetime: Lifetime, start : String, end : String) {
  if (!isTraceEnabled) return
  lifetime.bracket({
    trace(start)
  }, {
    trace(end)
  })
}

inline fun Logger.traceBracket(lifetime: Lifetime, noinline lazyStart: () -> String, noinline lazyEnd: () -> String) {
  if (!isTraceEnabled) return
  lifetime.bracket({
    trace(lazyStart())
  }, {
    trace(lazyEnd())
  })
}

inline fun <T : Any> Logger.catchWarn(message: String? = null, action: () -> T?) : T? {
  try {
    return action()
  } catch (e: ProcessCanceledException) {
    throw e
  } catch (ce: CancellationException) {
    throw ce
  } catch (e: Throwable) {
    warn(message, e)
  }

  return null
}
