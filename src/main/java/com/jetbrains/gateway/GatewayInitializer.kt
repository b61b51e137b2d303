/*
 * Registers the OS protocol handler once for each new application build, when this class is
 * constructed. isFirstRun compares the build string stored in PropertiesComponent with the running
 * build and saves the new one as a side effect. Because && short-circuits, init only records the
 * build when isAvailable holds. Headless runs, runs from sources and runs under a parent product
 * therefore neither install nor record the build.
 */
package com.jetbrains.gateway

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.gateway.protocolHandlers.LinuxProtocolHandler
import com.jetbrains.gateway.protocolHandlers.WindowsProtocolHandler

class GatewayInitializer {
  private fun isFirstRun(): Boolean {
    val prevRunBuild = PropertiesComponent.getInstance().getValue(PREV_RUN_BUILD_KEY)
    val appInfo = ApplicationInfo.getInstance()
    val currentRunBuild = appInfo.build.asString()
    // A missing stored value (null) differs from any build string, so the very first launch counts
    // as a first run.
    val firstRun = prevRunBuild != currentRunBuild
    if (firstRun) {
      PropertiesComponent.getInstance().setValue(PREV_RUN_BUILD_KEY, currentRunBuild)
      return true
    } else {
      return false
    }
  }

  /**
   * Windows and Linux get an installer each; on any other OS the build is still recorded but
   * nothing is installed.
   */
  init {
    // Register the protocol handler on the first run of a new build
    if (isAvailable() && isFirstRun()) {
      if (SystemInfo.isWindows) WindowsProtocolHandler.install()
      if (SystemInfo.isLinux) LinuxProtocolHandler.install()
    }
  }

  companion object {
    private const val PREV_RUN_BUILD_KEY: String = "gateway.last.run"

    /**
     * Shared with RestoreProtocolHandlerAction, which uses it to decide whether its menu entry is
     * shown.
     */
    fun isAvailable(): Boolean {
      val app = ApplicationManager.getApplication()
      // True only when the app has a UI, is not running from sources and the idea.parent.product
      // system property is unset or empty.
      return !app.isHeadlessEnvironment &&
             !PluginManagerCore.isRunningFromSources() &&
             System.getProperty("idea.parent.product").isNullOrEmpty()
    }
  }
}
