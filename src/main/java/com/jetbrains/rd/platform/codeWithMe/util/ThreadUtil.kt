package com.jetbrains.rd.platform.codeWithMe.util

import com.intellij.openapi.diagnostic.Logger

/** Helpers for the session's worker threads; reports threads that do not stop when asked. */
object ThreadUtil {
  /**
   * One logger for this object, named after the ThreadUtil class.
   */
  val logger: Logger = Logger.getInstance(ThreadUtil::class.java)
}
