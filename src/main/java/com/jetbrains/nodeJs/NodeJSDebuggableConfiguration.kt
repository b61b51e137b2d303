package com.jetbrains.nodeJs

import com.intellij.execution.configurations.RunProfileState
import java.net.InetSocketAddress

/**
 * A run configuration that starts Node.js for debugging and may choose where its inspector listens.
 */
interface NodeJSDebuggableConfiguration {
  /**
   * The inspector address for the state, or null to let the runner pick a free local port.
   */
  fun computeDebugAddress(state: RunProfileState): InetSocketAddress?
}
