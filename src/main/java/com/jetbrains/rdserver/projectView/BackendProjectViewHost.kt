package com.jetbrains.rdserver.projectView

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

/** The backend's side of one client's project view: what the client's view is asked to select. */
class BackendProjectViewHost(private val session: ClientProjectSession) {
  /** An element the client's project view shows selected in the pane, with the element's file; the view takes the focus when asked. */
  data class Selection(val paneId: String, val element: PsiElement, val file: VirtualFile?, val requestFocus: Boolean)

  /** The selection the client's project view was last asked to show, or null. */
  val selection: IProperty<Selection?> = Property(null)

  fun select(paneId: String, element: PsiElement, file: VirtualFile?, requestFocus: Boolean) {
    /**
     * Each call replaces the previous selection, so only the latest request is kept.
     */
    selection.set(Selection(paneId, element, file, requestFocus))
  }

  companion object {
    /**
     * The !! throws when the session yields no host.
     */
    @JvmStatic
    fun getInstance(session: ClientProjectSession): BackendProjectViewHost = session.getService(BackendProjectViewHost::class.java)!!
  }
}
