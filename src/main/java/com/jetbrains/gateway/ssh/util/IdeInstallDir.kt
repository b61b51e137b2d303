/*
 * Holds a serializable IDE install path, flagged as default when it is the per-user cache
 * location; instances come only from the companion factories and round-trip through jsonFormat.
 */
package com.jetbrains.gateway.ssh.util

import com.jetbrains.gateway.ssh.jsonFormat
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

@Serializable
class IdeInstallDir private constructor(
  val path: String,
  val isDefault: Boolean = true
) {
  companion object {
    fun getDefaultPath(userHomeDir: String) = "$userHomeDir/.cache/JetBrains/RemoteDev/dist"

    /**
     * With home "/home/u", both "/home/u/.cache/JetBrains/RemoteDev/dist" and
     * "~/.cache/JetBrains/RemoteDev/dist" count as default.
     */
    fun isDefaultPath(installPath: String, userHomeDir: String) = installPath == getDefaultPath(userHomeDir) || installPath == getDefaultPath("~")

    fun getDefault(userHomeDir: String) = IdeInstallDir(getDefaultPath(userHomeDir))

    /**
     * A default path given in "~" form is stored expanded with the home dir; any other path is
     * kept as given.
     */
    fun create(installPath: String, userHomeDir: String): IdeInstallDir =
      if (isDefaultPath(installPath, userHomeDir)) getDefault(userHomeDir)
      else IdeInstallDir(installPath, isDefault = false)

    fun fromJson(json: String) = jsonFormat.decodeFromString<IdeInstallDir>(json)
  }

  fun toJson() = jsonFormat.encodeToString(this)

  /**
   * Yields "InstallDir(/opt/ide)" or "InstallDir(<path>)(default)".
   */
  override fun toString() = "InstallDir($path)${if (isDefault) "(default)" else ""}"
}
