package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.getApplication
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager

class GuestFileEditorManager(override val session: GuestProjectSession) :
  LifetimedService(),
  ClientFileEditorManager {

  private val logger = logger<GuestFileEditorManager>()

  override fun openFile(file: VirtualFile, forceCreate: Boolean): List<FileEditorWithProvider> {
    val key = 32720832139304L.toInt()
    logger.debug(decodeString(1771279980 + 26728, -1771279980 - 18560, key) + file.canonicalPath)
    if (!ClientPermissionManager.getInstance(session).isVisible(file)) {
      logger.warn(decodeString(1771279980 + 26719, -1771279980 - 15578, key) + session.clientId +
                  decodeString(1771279980 + 26718, 1771279980 + 4049, key) + file)

      return emptyList()
    }

    if (FileUtilRt.isTooLarge(file.length)) {
      val name: String = file.name
      logger.info(decodeString(1771279980 + 26717, -1771279980 - 11998, key) + name +
                  decodeString(1771279980 + 26716, -1771279980 - 18286, key) + session.clientId +
                  decodeString(1771279980 + 26723, -1771279980 - 20983, key) + file.length)
      showUnableToOpenFileNotification(session, file, CodeWithMePluginBundle.message(decodeString(1771279980 + 26722, -1771279980 - 19891, key)))
      return emptyList()
    }

    val project = session.project
    val fileProviders = FileEditorProviderManager.getInstance().getProviders(session.project, file).toList()
    if (fileProviders.isEmpty()) {
      logger.info(decodeString(1771279980 + 26720, 1771279980 + 14875, key) + file +
                  decodeString(1771279980 + 26711, -1771279980 - 3081, key) + session.clientId +
                  decodeString(1771279980 + 26710, 1771279980 + 20501, key))
      showUnableToOpenFileNotification(session, file)
      return emptyList()
    }
    var result: List<FileEditorWithProvider> = emptyList()
    getApplication().invokeAndWait { result = (FileEditorManager.getInstance(project) as FileEditorManagerImpl).openFileImpl2(false, file, forceCreate, FileEditorOpenOptions()).allEditors }
    return result
  }

  override fun closeFile(file: VirtualFile, closeAllCopies: Boolean) {
    val composites = getAllComposites(file)
    if (composites.isEmpty()) return

    if (closeAllCopies) {
      BackendFileEditorHost.getInstance(session).closeFileWithCopies(composites[0])
    }

    val project = session.project
    val fileEditorManager = FileEditorManagerEx.getInstanceEx(project)

    try {
      val publisherBeforeClose = project.messageBus.syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER)
      publisherBeforeClose.beforeFileClosed(fileEditorManager, file)
      for (composite in composites) {
        removeComposite(composite)
      }
    } finally {
      fileEditorManager.notifyPublisher {
        if (serviceLifetime.isAlive) {
          project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(fileEditorManager, file)
        }
      }
    }
  }

  override fun isFileOpen(file: VirtualFile): Boolean = getComposite(file) != null
}
