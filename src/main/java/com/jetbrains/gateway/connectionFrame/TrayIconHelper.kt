/*
 * Builds the system tray icon for a connection frame, with a popup menu holding restore and
 * disconnect items and an icon action that also restores. It returns null when the tray is
 * unsupported. Otherwise it loads an image from the classpath that matches the platform, theme and
 * display density.
 */
package com.jetbrains.gateway.connectionFrame

import com.intellij.ide.ui.laf.SystemDarkThemeDetector
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.ui.UIUtil
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import java.awt.event.ActionListener

object TrayIconHelper {
  private val logger = Logger.getInstance(TrayIconHelper::class.java)

  fun create(@NlsSafe processName: String, restoreFrame: () -> Unit, disconnectFrame: () -> Unit): TrayIcon? {
    if (!SystemTray.isSupported()) {
      logger.info("Tray is not supported")
      return null
    }

    val menu = PopupMenu()

    val showItem = MenuItem("Show status...")
    showItem.addActionListener(ActionListener {
      // Callback exceptions are logged here instead of propagating into the AWT event thread; the
      // other two listeners below follow the same pattern.
      try {
        restoreFrame()
      } catch (t: Throwable) {
        logger.error(t)
      }
    })
    menu.add(showItem)

    val disconnectItem = MenuItem("Disconnect $processName")
    disconnectItem.addActionListener(ActionListener {
      try {
        disconnectFrame()
      } catch (t: Throwable) {
        logger.error(t)
      }
    })
    menu.add(disconnectItem)

    val uriName = "tray/" + getTrayIconName()
    val uri = javaClass.classLoader.getResource(uriName)
    val icon = TrayIcon(Toolkit.getDefaultToolkit().getImage(uri), processName, menu)
    icon.setImageAutoSize(true)
    icon.addActionListener(ActionListener {
      try {
        restoreFrame()
      } catch (t: Throwable) {
        logger.error(t)
      }
    })

    return icon
  }

  private fun getTrayIconName(): String {
    if (SystemInfo.isMac) {
      // Only the Big Sur flag without the Monterey flag forces the white icon whatever the theme
      // is; otherwise a dark theme chooses white and a light one black.
      val isMacOSBigSurExact = SystemInfo.isMacOSBigSur && !SystemInfo.isMacOSMonterey

      if (isMacOSBigSurExact || SystemDarkThemeDetector.createDetector(TrayIconHelperLogThemeChange).isDark) {
        return if (UIUtil.isRetina()) "gateway_tray_white@2x.png" else "gateway_tray_white.png"
      } else {
        return if (UIUtil.isRetina()) "gateway_tray_black@2x.png" else "gateway_tray_black.png"
      }
    }
    return "gateway_tray_color.png"
  }
}
