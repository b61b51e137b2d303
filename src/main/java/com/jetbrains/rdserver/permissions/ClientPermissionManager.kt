package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.platform.codeWithMe.permissions.FileAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.RunAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.TerminalAccessLevel
import com.jetbrains.rd.platform.codeWithMe.permissions.ToolWindowAccessLevel
import com.jetbrains.rdserver.core.GuestProjectSession

/** What the host lets one guest do; a level left null means no access of that kind. */
class ClientPermissionManager(private val session: GuestProjectSession) {
  /**
   * A new guest starts with read access to files and tool windows only.
   */
  @Volatile var fileAccess: FileAccessLevel? = FileAccessLevel.READ
  @Volatile var terminalAccess: TerminalAccessLevel? = null
  @Volatile var runAccess: RunAccessLevel? = null
  @Volatile var toolWindowAccess: ToolWindowAccessLevel? = ToolWindowAccessLevel.READ

  /**
   * The last constant of each level enum counts as the highest level, so reordering a level enum
   * changes this result. Any null level means the guest does not have full access.
   */
  fun hasFullAccess(): Boolean =
    fileAccess == FileAccessLevel.values().last() && terminalAccess == TerminalAccessLevel.values().last() &&
    runAccess == RunAccessLevel.values().last() && toolWindowAccess == ToolWindowAccessLevel.values().last()

  /** A guest sees the files of the hosted project and nothing outside it, and only while it has file access at all. */
  fun isVisible(file: VirtualFile): Boolean {
    if (fileAccess == null) return false
    val base = session.project.basePath ?: return false
    // The trailing slash keeps sibling folders out. With a base of /a/b, the path /a/b/x is
    // visible but /a/bc/x is not.
    return file.path == base || file.path.startsWith("$base/")
  }

  companion object {
    /**
     * The !! throws when the session yields no manager.
     */
    @JvmStatic
    fun getInstance(session: ClientSession): ClientPermissionManager = session.getService(ClientPermissionManager::class.java)!!
  }
}
