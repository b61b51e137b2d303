/*
 * Registers the jetbrains-gateway URL scheme for the current user in the Windows registry under
 * HKEY_CURRENT_USER\Software\Classes. Its shell open command points at gateway64.exe in the bin
 * directory and passes the URL as "%1". install creates both keys before setting any values.
 * uninstall removes them from the deepest key upward. Each key creation and value write is logged,
 * and each written value is read back to check it.
 */
package com.jetbrains.gateway.protocolHandlers

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.platform.win32.WinReg.HKEY_CURRENT_USER

@Suppress("MemberVisibilityCanBePrivate")
object WindowsProtocolHandler {

  private val logger = logger<WindowsProtocolHandler>()

  fun install() {
    registryCreateKey("Software\\Classes\\jetbrains-gateway")
    registryCreateKey("Software\\Classes\\jetbrains-gateway\\shell\\open\\command")

    registrySetStringValue("Software\\Classes\\jetbrains-gateway", "", "\"JetBrains Gateway Protocol\"")
    registrySetStringValue("Software\\Classes\\jetbrains-gateway", "URL Protocol", "\"\"")
    // Both the executable path and %1 are quoted; Windows replaces %1 with the full URL being
    // opened.
    registrySetStringValue("Software\\Classes\\jetbrains-gateway\\shell\\open\\command", "", "\"${getInstallationPath()}\" \"%1\"")
  }

  fun uninstall() {
    // Deletes the shell subkeys created by install first, then the top-level key.
    Advapi32Util.registryDeleteKey(HKEY_CURRENT_USER, "Software\\Classes\\jetbrains-gateway\\shell\\open\\command")
    Advapi32Util.registryDeleteKey(HKEY_CURRENT_USER, "Software\\Classes\\jetbrains-gateway\\shell\\open")
    Advapi32Util.registryDeleteKey(HKEY_CURRENT_USER, "Software\\Classes\\jetbrains-gateway\\shell")
    Advapi32Util.registryDeleteKey(HKEY_CURRENT_USER, "Software\\Classes\\jetbrains-gateway")
  }

  private fun registryCreateKey(keyName: String) {
    logger.info("Register $keyName...")
    val result = Advapi32Util.registryCreateKey(HKEY_CURRENT_USER, keyName, WinNT.KEY_WOW64_64KEY)
    // registryCreateKey returns false when the key already exists, so repeating install only logs
    // at info level here.
    if (result) {
      logger.info("Success")
    } else {
      logger.info("Can not register key $keyName in HKEY_CURRENT_USER as KEY_WOW64_64KEY, probably the key already exists")
    }
  }

  private fun registrySetStringValue(keyPath: String, name: String, value: String) {
    logger.info("Register $keyPath $name=$value...")

    Advapi32Util.registrySetStringValue(HKEY_CURRENT_USER, keyPath, name, value, WinNT.KEY_WOW64_64KEY)
    // The read-back compares the stored value with the requested one; a mismatch is logged as an
    // error, and install goes on with the next value.
    val resultValue = Advapi32Util.registryGetStringValue(HKEY_CURRENT_USER, keyPath, name)

    if (resultValue == value) {
      logger.info("Success")
    } else {
      logger.error("Can not set value in $keyPath $name in HKEY_CURRENT_USER as KEY_WOW64_64KEY. Actual value: $resultValue")
    }
  }

  private fun getInstallationPath(): String {
    val path = PathManager.getBinPath()
    // Forward slashes are turned into backslashes, e.g. C:/Gateway/bin becomes
    // C:\Gateway\bin\gateway64.exe.
    return "${path.replace("/", "\\")}\\gateway64.exe"
  }
}
