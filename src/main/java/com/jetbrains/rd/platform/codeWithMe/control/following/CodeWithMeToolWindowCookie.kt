/*
 * Records, on the dispatch thread only, whether code is currently running inside autoOpen, so
 * isAutoOpen can report it.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.util.application

object CodeWithMeToolWindowCookie {
  private var cookie = false

  fun isAutoOpen(): Boolean {
    application.assertIsDispatchThread()
    return cookie
  }

  fun autoOpen(action: () -> Unit) {
    application.assertIsDispatchThread()
    cookie = true
    try {
      action()
    } finally {
      cookie = false
    }
  }
}
