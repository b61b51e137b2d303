/*
 * Keeps a per-guest clipboard holding only the latest transferable and sends each accepted change
 * to the guest's client. setContents stores string content, increments a version counter and sends
 * an RdAddHistoryItemToTop change with the old and new versions through BackendPatchEngine on the
 * dispatch thread. applyChange passes client changes through setContents with applyingRemoteChange
 * set, so they are stored but not sent back. For the controller client on the EDT in a modal
 * context, reads come from ClipboardSynchronizer and writes are also pushed there. Kill-ring and
 * history-stack operations do nothing.
 */
package com.jetbrains.rdserver.clipboard

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.ClientCopyPasteManager
import com.intellij.ide.ClipboardSynchronizer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.editor.Document
import com.intellij.util.ui.EDT
import com.jetbrains.rd.ide.stringContent
import com.jetbrains.rd.ide.model.RdAddHistoryItemToTop
import com.jetbrains.rd.ide.model.RdClipboardChange
import com.jetbrains.rdserver.core.GuestAppSession
import com.jetbrains.rdserver.requests.BackendPatchEngine
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.StringSelection
import java.awt.datatransfer.Transferable

class GuestCopyPasteManager(private val session: GuestAppSession) : ClientCopyPasteManager {
  /**
   * Each accepted setContents replaces this, so getAllContents returns at most one element.
   */
  private var recentTransferable: Transferable? = null
  /**
   * Starts at -1, so the first accepted change goes out as version -1 to 0.
   */
  var version = -1; private set
  /**
   * True only while applyChange is inside setContents.
   */
  internal var applyingRemoteChange = false

  override fun getAllContents(): Array<Transferable> {
    return arrayOf(contents ?: return emptyArray())
  }

  override fun getContents(): Transferable? {
    val unattendedHostManager = UnattendedHostManager.getInstance()
    // In this case the shared system clipboard is read instead of this guest's own item.
    return if (unattendedHostManager.isUnderControllerClientId() && EDT.isCurrentThreadEdt() && LaterInvocator.isInModalContext()) {
      ClipboardSynchronizer.getInstance().contents
    }
    else {
      recentTransferable
    }
  }

  override fun <T : Any?> getContents(flavor: DataFlavor): T? {
    if (!areDataFlavorsAvailable(flavor)) {
      return null
    }
    // Unchecked cast, so the caller's T must match the flavor's data type.
    return contents?.getTransferData(flavor) as T?
  }

  override fun stopKillRings() {}

  override fun stopKillRings(document: Document) {}

  override fun moveContentToStackTop(t: Transferable?) {}

  override fun removeContent(t: Transferable?) {}

  override fun setContents(content: Transferable) {
    // Content without a string form is ignored: it is not stored, counted or sent.
    val stringContent = content.stringContent ?: return
    // Post-increment leaves the previous value here and the new one in version, e.g. 4 and 5.
    val currentVersion = version++
    recentTransferable = content

    // Remote changes are stored and counted but neither mirrored nor sent.
    if (applyingRemoteChange) {
      return
    }

    val unattendedHostManager = UnattendedHostManager.getInstance()
    if (unattendedHostManager.isUnderControllerClientId() && EDT.isCurrentThreadEdt() && LaterInvocator.isInModalContext()) {
      // The local client's manager becomes the owner of the system clipboard content
      val localClipboardOwner = ClientId.withClientId(ClientId.localId) {
        ClientCopyPasteManager.currentInstance
      }
      ClipboardSynchronizer.getInstance().setContent(content, localClipboardOwner)
    }

    val application = ApplicationManager.getApplication()
    if (application.isDispatchThread) {
      val change = RdAddHistoryItemToTop(stringContent)
      BackendPatchEngine.getInstance(session).sendClipboardChange(change, currentVersion, version)
    }
    else {
      // version is read when this runs, so setContents calls made before then can raise it past
      // currentVersion + 1.
      application.invokeLater({
        val change = RdAddHistoryItemToTop(stringContent)
        BackendPatchEngine.getInstance(session).sendClipboardChange(change, currentVersion, version)
      }, ModalityState.defaultModalityState())
    }
  }

  override fun areDataFlavorsAvailable(vararg flavors: DataFlavor?): Boolean {
    val contents = contents ?: return false
    // False when no flavors are passed.
    return flavors.any(contents::isDataFlavorSupported)
  }

  override fun lostOwnership(clipboard: Clipboard?, contents: Transferable?) {
    // Ownership is passed to the local client's manager, so this call is treated as an error.
    error("Unexpected call")
  }

  fun applyChange(change: RdClipboardChange) {
    when (change) {
      is RdAddHistoryItemToTop -> {
        val selection = StringSelection(change.string)
        // A change coming from the client is not sent back to it
        require(!applyingRemoteChange)
        applyingRemoteChange = true
        try {
          setContents(selection)
        }
        finally {
          applyingRemoteChange = false
        }
      }
      else -> throw NotImplementedError()
    }
  }

  companion object {
    fun getInstance(session: GuestAppSession): GuestCopyPasteManager{
      // Throws ClassCastException unless the session is a ClientSession whose
      // ClientCopyPasteManager service is this class.
      val clientSession = session as ClientSession
      return clientSession.getService(ClientCopyPasteManager::class.java) as GuestCopyPasteManager
    }
  }
}
