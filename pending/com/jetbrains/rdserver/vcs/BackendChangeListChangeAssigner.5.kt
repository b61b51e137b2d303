package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent

class BackendChangeListChangeAssigner : ChangeListChangeAssigner {

  private val changeListManager: ChangeListManager

  private inner class MyVirtualFileListener : BulkFileListener {
    override fun before(events: List<VFileEvent>) {
      if (ClientId.isCurrentlyUnderLocalId() || !changeListManager.areChangeListsEnabled())
        return
      for (event in events) {
        // only files of the local file system are tracked
        val file = event.file
        if (file != null && !file.isInLocalFileSystem)
          continue
        if (event is VFilePropertyChangeEvent) {
          if (event.isRename)
            handleModifiedFile(event.path)
        } else if (event is VFileDeleteEvent) {
          handleModifiedFile(event.path)
        } else if (event is VFileMoveEvent) {
          handleModifiedFile(event.path)
        } else if (event is VFileContentChangeEvent) {
          handleModifiedFile(event.path)
        }
      }
    }

    override fun after(events: List<VFileEvent>) {
      if (ClientId.isCurrentlyUnderLocalId() || !changeListManager.areChangeListsEnabled())
        return
      for (event in events) {
        // only files of the local file system are tracked
        val file = event.file
        if (file != null && !file.isInLocalFileSystem)
          continue
        if (event is VFilePropertyChangeEvent) {
          if (event.isRename)
            handleNewFile(event.getFile(), event.path)
        } else if (event is VFileCreateEvent) {
          handleNewFile(event.file, event.path)
        } else if (event is VFileMoveEvent) {
          handleNewFile(event.getFile(), event.path)
        } else if (event is VFileCopyEvent) {
          val newChild = event.findCreatedFile()
          handleNewFile(newChild, event.path)
        }
      }
    }
  }
}
