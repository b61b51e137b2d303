// Stand-in for the IDE platform's OsRegistryConfigProvider: system-wide settings with where they came from.
package com.intellij.remoteDev

class OsRegistryConfigProvider(private val configName: String) {
  data class OsRegistrySystemSetting<T>(val value: T, val source: String)

  /** Reads /etc/xdg/<vendor>/<configName>/<key> on this machine. */
  fun get(key: String): OsRegistrySystemSetting<String>? {
    val file = java.io.File("/etc/xdg/${getConfigSubDirectoryPath(configName)}/$key")
    return if (file.isFile) OsRegistrySystemSetting(file.readText(), file.path) else null
  }

  companion object {
    fun getConfigSubDirectoryPath(configName: String): String = System.getProperty("idea.vendor.config.dir", "JetBrains") + "/" + configName
  }
}
