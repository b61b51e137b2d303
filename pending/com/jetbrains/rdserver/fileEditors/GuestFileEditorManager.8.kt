package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.GuestProjectSession

internal class GuestFileEditorManager : ClientFileEditorManager, LifetimedService() {
    /**
     * Keyed by file id, then editor id, so each editor of a file keeps its own state.
     */
    val cachedFileViewStates = mutableMapOf<VirtualFileId, MutableMap<String, CachedFileViewState>>()

    override fun getViewState(editorId: String): FileViewState {
      val fileId = editorIdToFileId[editorId]
      var fileViewState: FileViewState? = null
      if (fileId != null) {
        val id = fileId.id
        val states = cachedFileViewStates[id]
        if (states != null) {
          val state = states[editorId]
          if (state != null) {
            val protocolFileViewState: ProtocolFileViewState? = state.protocolState
            if (protocolFileViewState != null) {
              fileViewState = protocolFileViewState.toFileViewState()
            }
          }
        }
      }
      // Throws NullPointerException if the editor id maps to no file, or no cached or protocol
      // state exists; never returns null.
      return fileViewState!!
    }

  companion object {
    @JvmStatic
    fun getInstance(session: GuestProjectSession): GuestFileEditorManager {
      // Throws ClassCastException unless the session also implements ClientSession.
      return (session as ClientSession).getService(
        GuestFileEditorManager::class.java) as GuestFileEditorManager
    }

    @JvmStatic
    fun getAllInstances(project: Project): List<GuestFileEditorManager> {
      return project.getServices(GuestFileEditorManager::class.java, false)
    }
  }
}
