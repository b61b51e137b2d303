// Stand-in for the platform's JavaScript debugger log.
package com.intellij.javascript.debugger

import com.intellij.openapi.diagnostic.Logger

@JvmField
val LOG: Logger = Logger.getInstance("#com.intellij.javascript.debugger")
