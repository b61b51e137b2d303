package com.jetbrains.rdserver.fileEditors

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.ui.BackendNotificationsHost
import org.jetbrains.annotations.Nls
import java.util.concurrent.CopyOnWriteArrayList

class GuestFileEditorManager(
  val session: GuestProjectSession
) : LifetimedService(), ClientFileEditorManager {
  /**
   * Iteration works on a snapshot, so composites removed during the loop in dispose do not disturb
   * it.
   */
  private val composites = CopyOnWriteArrayList<EditorComposite>()

  @Volatile
  private var selectedComposite: EditorComposite? = null

  fun setSelectedComposite(composite: EditorComposite?) {
    if (composite == selectedComposite) return

    val oldEditorWithProvider = selectedComposite?.selectedWithProvider
    val newEditorWithProvider = composite?.selectedWithProvider
    changeSelection(oldEditorWithProvider, newEditorWithProvider)
  }

  fun changeSelection(oldEditorWithProvider: FileEditorWithProvider?,
                      newEditorWithProvider: FileEditorWithProvider?) {
    // Equal old and new editors publish nothing, so listeners only get real selection changes.
    if (oldEditorWithProvider == newEditorWithProvider) return
    val fileEditorManagerEx = FileEditorManagerEx.getInstanceEx(session.project)
    // The event is published inside the project's FileEditorManagerEx notifyPublisher and names
    // that manager as its source.
    fileEditorManagerEx.notifyPublisher {
      session.project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
        .selectionChanged(FileEditorManagerEvent(fileEditorManagerEx, oldEditorWithProvider, newEditorWithProvider))
    }
  }

  /**
   * The LinkedHashSet drops a file open in several composites and keeps first-seen order:
   * composites for A, B, A give [A, B].
   */
  override val allFiles: List<VirtualFile>
    get() = composites.mapTo(LinkedHashSet()) { it.file }.toList()

  override val allEditors: List<FileEditor>
    get() = composites.flatMap { it.allEditors }

  private fun showUnableToOpenFileNotification(session: GuestProjectSession, file: VirtualFile, @Nls reasonMessage: String? = null) {
    val notificationMessage = buildString {
      append(CodeWithMePluginBundle.message(decodeString(1456580910 - 5610, 1456580910 - 1610, 56643485302186L.toInt()), file.name))
      // A null or blank reason leaves only the base message, with no separator.
      if (!reasonMessage.isNullOrBlank()) {
        append(decodeString(1456580910 - 5608, -1456580910 - 16875, 56643485302186L.toInt()))
        append(reasonMessage)
      }
    }

    // The notification goes to this session's client, with an empty title.
    BackendNotificationsHost.getInstance(session).notifyClient(Notification(decodeString(1456580910 - 5557, 1456580910 + 14042, 56643485302186L.toInt()),
                                                                            "",
                                                                            notificationMessage,
                                                                            NotificationType.INFORMATION))
  }

  override fun dispose() {
    logger.debug(decodeString(-1413721020 - 8979, 1413721020 - 461, 34663267327971L.toInt()))

    // Selection is cleared before the composites are removed.
    selectedComposite = null
    composites.forEach { removeComposite(it) }
  }

  private companion object {
    val logger = Logger.getInstance(GuestFileEditorManager::class.java)
  }
}
