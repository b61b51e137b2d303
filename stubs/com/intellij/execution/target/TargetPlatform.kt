// Stand-in for the IDE platform's TargetPlatform: the operating system family of a run target.
package com.intellij.execution.target

import com.intellij.execution.Platform

class TargetPlatform @JvmOverloads constructor(val platform: Platform = Platform.current()) {
  companion object {
    @JvmField
    val CURRENT: TargetPlatform = TargetPlatform()
  }

  override fun toString(): String = "TargetPlatform($platform)"
}
