package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.ChangeListManagerGate
import com.intellij.openapi.vcs.changes.ChangesUtil
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.util.containers.MultiMap
import com.intellij.vcsUtil.VcsUtil
import com.jetbrains.rd.platform.util.userData
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager

class BackendChangeListChangeAssigner(val project: Project) : ChangeListChangeAssigner {
  private val changeListManager: ChangeListManager
  private val vcsManager: ProjectLevelVcsManager

  init {
    changeListManager = ChangeListManager.getInstance(project)
    vcsManager = ProjectLevelVcsManager.getInstance(project)
  }

  private val pendingFilesToMove: MultiMap<ClientId, FilePath> = MultiMap.createSet()
  private val activeFilesToMove: MultiMap<ClientId, FilePath> = MultiMap.createSet()

  init {
    EditorFactory.getInstance().eventMulticaster.addDocumentListener(MyDocumentListener(), project)
    ApplicationManager.getApplication().messageBus.connect(project).subscribe(VirtualFileManager.VFS_CHANGES, MyVirtualFileListener())
  }

  override fun beforeChangesProcessing(dirtyScope: VcsDirtyScope?) {
    synchronized(pendingFilesToMove) {
      assert(activeFilesToMove.isEmpty)
      activeFilesToMove.putAllValues(pendingFilesToMove)
      pendingFilesToMove.clear()
    }
  }

  override fun markChangesProcessed(dirtyScope: VcsDirtyScope?) {
    if (dirtyScope == null) {
      activeFilesToMove.clear()
    }
    else {
      // Paths outside the processed scope are kept for the next processing round
      val newMap = MultiMap.createSet<ClientId, FilePath>()
      for ((key, value) in activeFilesToMove.entrySet()) {
        val list = value.filter { !dirtyScope.belongsTo(it) }

        newMap.putValues(key, list)
      }
      activeFilesToMove.clear()
      synchronized(pendingFilesToMove) {
        pendingFilesToMove.putAllValues(newMap)
      }
    }
  }

  override fun getChangeListIdFor(change: Change, gate: ChangeListManagerGate): String? {
    val clientId = getClientIdFor(change)
    if (clientId == null) return null

    if (UnattendedHostManager.getInstance().isUnattendedMode() &&
        UnattendedHostManager.getInstance().isControllerClientId(clientId)) return null

    return BackendChangeListManager.getInstance(project).createChangeListFor(clientId, gate)?.id
  }

  private fun getClientIdFor(change: Change): ClientId? {
    for ((clientId, paths) in activeFilesToMove.entrySet()) {
      val beforePath = ChangesUtil.getBeforePath(change)
      val afterPath = ChangesUtil.getAfterPath(change)
      if (beforePath != null && paths.contains(beforePath)) return clientId
      if (afterPath != null && paths.contains(afterPath)) return clientId
    }

    // New files remember the client that created them; the mark is used once
    if (change.type == Change.Type.NEW) {
      val file = change.virtualFile
      val clientId = file?.vcsClientId
      if (clientId != null) {
        file.vcsClientId = null
        return clientId
      }
    }

    return null
  }

  private fun markClientModifiedFile(filePath: FilePath) {
    if (vcsManager.getVcsFor(filePath) == null) return
    synchronized(pendingFilesToMove) {
      pendingFilesToMove.putValue(ClientId.current, filePath)
    }
  }

  companion object {
    var VirtualFile.vcsClientId: ClientId? by userData()
  }

  private inner class MyDocumentListener : DocumentListener {
    override fun documentChanged(event: DocumentEvent) {
      val file = FileDocumentManager.getInstance().getFile(event.document)
      if (file != null) {
        markClientModifiedFile(VcsUtil.getFilePath(file))
      }
    }
  }

  private inner class MyVirtualFileListener : BulkFileListener {
    override fun after(events: List<VFileEvent>) {
      for (event in events) {
        if (event is VFileContentChangeEvent) {
          markClientModifiedFile(VcsUtil.getFilePath(event.path))
        }
        if (event is VFileCopyEvent) {
          markClientModifiedFile(VcsUtil.getFilePath(event.path))
        }
        if (event is VFileMoveEvent) {
          markClientModifiedFile(VcsUtil.getFilePath(event.newPath))
        }
        if (event is VFileCreateEvent) {
          markClientModifiedFile(VcsUtil.getFilePath(event.path))
        }
      }
    }
  }
}
