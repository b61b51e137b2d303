package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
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
import com.intellij.openapi.vcs.changes.LocalChangeList
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.containers.MultiMap
import com.intellij.vcsUtil.VcsUtil
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.platform.util.userData
import com.jetbrains.rdserver.unattendedHost.UnattendedHostManager
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Strings and call targets in this class are resolved at run time through the companion's helpers.
 */
@Suppress("UnstableApiUsage")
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

    // Marks edited files that belong to no change list as modified by a client.
    private inner class MyDocumentListener : DocumentListener {
        private lateinit var cipherStrings: Array<String?>
        private lateinit var listenerSpareNames: Array<String?>

        constructor() {
            // Unmasks the string table piece by piece with a rotating XOR key
            val pieces = arrayOfNulls<String>(5)
            var pieceIndex = 0
            var text = ""
            var textLength = "".length
            var step = '\u0005'
            var pos = -1
            outer@ while (true) {
                var seed = 30
                pos++
                var piece = text.substring(pos, pos + step.code)
                var state = -1
                inner@ while (true) {
                    val mode = state
                    val map = piece.toCharArray()
                    val length = map.size
                    var k = 0
                    val key = seed
                    var unmasked = length > 1
                    while (true) {
                        if (unmasked) {
                            if (length <= k) {
                                val u = String(map).intern()

                                when (mode) {
                                    0 -> {
                                        pieces[pieceIndex++] = u
                                        pos += step.code
                                        if (pos < textLength) {
                                            step = text[pos]
                                        } else {
                                            cipherStrings = pieces
                                            listenerSpareNames = arrayOfNulls(size = 5)
                                            break@outer
                                        }
                                    }

                                    else -> {
                                        pieces[pieceIndex++] = u
                                        pos += step.code
                                        if (pos < textLength) {
                                            step = text[pos]
                                            continue@outer
                                        }
                                        text = ""
                                        textLength = "".length
                                        step = '2'
                                        pos = -1
                                    }
                                }
                                seed = 37
                                pos++
                                piece = text.substring(pos, pos + step.code)
                                state = 0
                                continue@inner
                            }
                            unmasked = false
                            continue
                        }
                        var mask = key
                        var index = k
                        while (true) {
                            map[index] = (map[index].code xor
                                    (mask xor (when (k % 7) {
                                        0 -> 24
                                        1 -> 74
                                        2 -> 39
                                        3 -> 14
                                        4 -> 127
                                        5 -> 70
                                        else -> 21
                                    }))).toChar()
                            k++
                            if (key != 0) {
                                unmasked = true
                                break
                            }
                            mask = key
                            index = key
                        }
                    }
                }
            }
        }

        private fun passThrough(e: RuntimeException,): RuntimeException {
            return e
        }

        override fun documentChanged(event: DocumentEvent) {
            val key = 55681555547447L
            val guard = linkedStrings29(-4496303965730640459L, key)
            var check: Boolean
            try {
                val application: Application = ApplicationManager.getApplication()
                check = application.isDispatchThread
                if (guard != null && !check) return
            } catch (e: RuntimeException) {
                throw exceptionSiteForCell32(e, -4561414031147622065L, key)
            }
            if (guard != null) {
                check = ClientId.isCurrentlyUnderLocalId
            }
            try {
                if (guard != null && check) return
            } catch (e: RuntimeException) {
                throw exceptionSiteForCell33(e, -4561414031147622065L, key)
            }
            if (guard != null) {
                check = changeListManager.areChangeListsEnabled()
            }
            if (!check) return
            val document: Document = event.document
            val file: VirtualFile = try {
                if (guard == null) return
                FileDocumentManager.getInstance().getFile(document) ?: return
            } catch (e: RuntimeException) {
                try {
                    throw exceptionSiteForCell34(e, -4561414031147622065L, key)
                } catch (e1: RuntimeException) {
                    throw exceptionSiteForCell35(e1, -4561414031147622065L, key)
                }
            }
            val changeList: LocalChangeList? = changeListManager.getChangeList(file)
            try {
                if (changeList == null) {
                    val filePath: FilePath = VcsUtil.getFilePath(file)
                    markClientModifiedFile(filePath)
                }
                return
            } catch (e: RuntimeException) {
                throw exceptionSiteForCell36(e, -4561414031147622065L, key)
            }
        }

        // Resolves the call site lazily and keeps it in its linkage cell.
        private fun stringArraySite(first: Long, second: Long): Array<String> {
            // The cell is read first so linking runs only while it is empty.
            var linked = CallSiteLinkage.cells.get(30)
            if (linked == null) {
                linked = try {
                    // Cell 30 belongs only to this call site. The site is bound through the
                    // bootstrap handle under the name "Q" with the (long, long) type.
                    CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", stringArraySiteType()), null)
                } catch (error: LinkageError) {
                    // If linking fails, the LinkageError is stored in cell 30 in place of a site,
                    // and the later get() works on that stored entry.
                    CallSiteLinkage.keep(30, null, error)
                }
            }
            try {
                @Suppress("UNCHECKED_CAST")
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            } catch (thrown: Throwable) {
                // invokeExact is declared to throw Throwable, so every failure from the target is
                // handed to CallSiteLinkage.pass and rethrown as its result.
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun bootstrapHandle(): MethodHandle {
            var linked = CallSiteLinkage.cells.get(31)
            if (linked == null) {
                linked = try {
                    // Cell 31 holds the bootstrap handle. It is shared by all the call sites in
                    // this class, so it is resolved only while the cell is empty.
                    CallSiteLinkage.keep(31, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", bootstrapType()), null)
                } catch (error: ReflectiveOperationException) {
                    // Reflective lookup failures are converted by CallSiteLinkage.failure before being
                    // stored, while a LinkageError is stored unchanged.
                    CallSiteLinkage.keep(31, null, CallSiteLinkage.failure(error))
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(31, null, error)
                }
            }
            return linked.get() as MethodHandle
        }

        private fun bootstrapType(): MethodType {
            // The bootstrap must have this exact shape (Lookup, String, MethodType) returning
            // CallSite, or findStatic fails.
            val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
            return MethodType.methodType(CallSite::class.java, parameters)
        }

        private fun stringArraySiteType(): MethodType {
            // Long.TYPE is the primitive long. The boxed java.lang.Long would produce a different
            // type, and the exact invocation would not match.
            val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(Array<String>::class.java, parameters)
        }

        /**
         * Same lazy link-then-invoke pattern as stringArraySite, using cell 32 and returning the
         * exception built by the site's target.
         */
        private fun exceptionSiteForCell32(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells.get(32)
            if (linked == null) {
                linked = try {
                    // Cells 32 to 36 each bind their own call site, even though they all share
                    // exceptionSiteType and the name "Q".
                    CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(32, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionSiteType(): MethodType {
            // Any stands for Object, so callers can pass any reference or null as the first
            // argument, followed by two primitive longs.
            val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
            return MethodType.methodType(RuntimeException::class.java, parameters)
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 33.
         */
        private fun exceptionSiteForCell33(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells.get(33)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(33, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 34.
         */
        private fun exceptionSiteForCell34(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells.get(34)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(34, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 35.
         */
        private fun exceptionSiteForCell35(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells.get(35)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(35, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        /**
         * Same pattern as the other exception sites, but kept in cell 36.
         */
        private fun exceptionSiteForCell36(target: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells.get(36)
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "Q", exceptionSiteType()), null)
                } catch (error: LinkageError) {
                    CallSiteLinkage.keep(36, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(target, first, second) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

  }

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

        // Each helper links its call site once and caches it (or the link failure) in its cell.
        private fun exceptionFromCell46(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[46]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(46, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell47(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[47]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(47, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell48(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[48]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(48, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell49(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[49]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(49, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell50(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[50]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(50, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell51(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[51]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(51, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell52(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[52]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(52, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell53(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[53]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(53, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell54(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[54]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(54, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun stringsFromCell55(first: Long, second: Long): Array<String> {
            var linked = CallSiteLinkage.cells[55]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringArraySiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(55, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Array<String>
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell56(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[56]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(56, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell57(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[57]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(57, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(57, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell58(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[58]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(58, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell59(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[59]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(59, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell60(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[60]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(60, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell61(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[61]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(61, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell62(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[62]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(62, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell63(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[63]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(63, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell64(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[64]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(64, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(64, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell65(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[65]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(65, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(65, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell66(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[66]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(66, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(66, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell67(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[67]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(67, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(67, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell68(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[68]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(68, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(68, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell69(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[69]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(69, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(69, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell70(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[70]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(70, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(70, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell71(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[71]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(71, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(71, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        private fun exceptionFromCell72(value: Any?, first: Long, second: Long): RuntimeException {
            var linked = CallSiteLinkage.cells[72]
            if (linked == null) {
                linked = try {
                    CallSiteLinkage.keep(72, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionSiteType()), null)
                }
                catch (error: LinkageError) {
                    CallSiteLinkage.keep(72, null, error)
                }
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as RuntimeException
            }
            catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }
    }
  }

    private class CallSiteLinkage(
        val value: Any?, val error: LinkageError?
    ) {
        fun get(): Any? {
            if (error != null) throw error!!
            return value
        }

        companion object {
            val cells: AtomicReferenceArray<CallSiteLinkage?> = AtomicReferenceArray<CallSiteLinkage?>(73)

            fun keep(cell: Int, value: Any?, failure: LinkageError?): CallSiteLinkage {
                cells.compareAndSet(cell, null, CallSiteLinkage(value, failure))
                return cells[cell]!!
            }

            fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    val made = bootstrap.invokeWithArguments(*arguments)
                    if (made !is CallSite) throw ClassCastException()
                    if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
                    return made
                }
                catch (e: Error) {
                    throw e
                }
                catch (e: Throwable) {
                    throw BootstrapMethodError(e)
                }
            }

            fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
                try {
                    if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
                    return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
                }
                catch (e: Error) {
                    throw e
                }
                catch (e: Throwable) {
                    throw BootstrapMethodError(e)
                }
            }

            fun failure(cause: ReflectiveOperationException?): LinkageError {
                if (cause!!.cause is LinkageError) return cause.cause as LinkageError
                var failure: LinkageError = IncompatibleClassChangeError(cause.message)
                if (cause is IllegalAccessException) failure = IllegalAccessError(cause.message)
                if (cause is NoSuchMethodException) failure = NoSuchMethodError(cause.message)
                if (cause is NoSuchFieldException) failure = NoSuchFieldError(cause.message)
                failure.initCause(if (cause.cause != null) cause.cause else cause)
                return failure
            }

            fun pass(throwable: Throwable): RuntimeException {
                throw throwable
            }
        }
    }

  companion object {
    var VirtualFile.vcsClientId: ClientId? by userData()

    /**
     * Both tables are lateinit, so they must be assigned before the first decodeString call.
     * decodedStrings runs parallel to encodedStrings, with null marking an entry not yet decoded.
     */
    private lateinit var encodedStrings: Array<String>
    private lateinit var decodedStrings: Array<String?>

    // Decodes an entry of the string table once and caches the interned result.
    private fun decodeString(
      decoderId: Int,
      rowA: Int,
      rowB: Int
    ): String {
      // The mask limits the index to 0..65535, so both tables must be at least as long as any
      // index this produces.
      var tableIndex = ((decoderId xor 0x6E90) xor rowB) and 0xFFFF
      if (decodedStrings[tableIndex] == null) {
        val encoded = encodedStrings[tableIndex].toCharArray()
        var rotation = 0
        // Entries must be non-empty because the first char selects the rotation. Only its low byte
        // counts, and index 0 is still XORed by the loop below like any other char.
        val family = encoded[0].code and 0xFF
        // Every family from 0 to 254 has its own rotation, and 255 falls to else. All rotations
        // lie in 0..255, so the seeds below stay within one byte after wrapping.
        rotation = when (family) {
            0 -> 32
            1 -> 21
            2 -> 35
            3 -> 210
            4 -> 94
            5 -> 190
            6 -> 12
            7 -> 150
            8 -> 5
            9 -> 119
            10 -> 138
            11 -> 100
            12 -> 129
            13 -> 142
            14 -> 189
            15 -> 45
            16 -> 216
            17 -> 30
            18 -> 95
            19 -> 64
            20 -> 186
            21 -> 244
            22 -> 213
            23 -> 16
            24 -> 151
            25 -> 78
            26 -> 51
            27 -> 123
            28 -> 180
            29 -> 199
            30 -> 36
            31 -> 135
            32 -> 193
            33 -> 80
            34 -> 157
            35 -> 170
            36 -> 31
            37 -> 174
            38 -> 162
            39 -> 108
            40 -> 23
            41 -> 176
            42 -> 195
            43 -> 139
            44 -> 243
            45 -> 102
            46 -> 154
            47 -> 29
            48 -> 71
            49 -> 74
            50 -> 165
            51 -> 86
            52 -> 149
            53 -> 136
            54 -> 232
            55 -> 82
            56 -> 160
            57 -> 124
            58 -> 50
            59 -> 14
            60 -> 223
            61 -> 187
            62 -> 106
            63 -> 68
            64 -> 177
            65 -> 72
            66 -> 107
            67 -> 52
            68 -> 234
            69 -> 222
            70 -> 224
            71 -> 92
            72 -> 159
            73 -> 61
            74 -> 227
            75 -> 133
            76 -> 228
            77 -> 220
            78 -> 85
            79 -> 120
            80 -> 111
            81 -> 158
            82 -> 126
            83 -> 17
            84 -> 166
            85 -> 250
            86 -> 181
            87 -> 245
            88 -> 101
            89 -> 104
            90 -> 204
            91 -> 62
            92 -> 141
            93 -> 127
            94 -> 10
            95 -> 49
            96 -> 251
            97 -> 148
            98 -> 137
            99 -> 39
            100 -> 24
            101 -> 15
            102 -> 4
            103 -> 175
            104 -> 114
            105 -> 246
            106 -> 47
            107 -> 240
            108 -> 83
            109 -> 8
            110 -> 54
            111 -> 33
            112 -> 128
            113 -> 97
            114 -> 226
            115 -> 196
            116 -> 152
            117 -> 55
            118 -> 208
            119 -> 53
            120 -> 70
            121 -> 192
            122 -> 57
            123 -> 7
            124 -> 231
            125 -> 255
            126 -> 198
            127 -> 161
            128 -> 155
            129 -> 40
            130 -> 18
            131 -> 215
            132 -> 20
            133 -> 60
            134 -> 132
            135 -> 91
            136 -> 11
            137 -> 67
            138 -> 214
            139 -> 38
            140 -> 153
            141 -> 89
            142 -> 25
            143 -> 254
            144 -> 140
            145 -> 191
            146 -> 169
            147 -> 37
            148 -> 2
            149 -> 145
            150 -> 112
            151 -> 207
            152 -> 75
            153 -> 219
            154 -> 121
            155 -> 249
            156 -> 183
            157 -> 209
            158 -> 147
            159 -> 93
            160 -> 22
            161 -> 90
            162 -> 184
            163 -> 73
            164 -> 185
            165 -> 42
            166 -> 178
            167 -> 41
            168 -> 130
            169 -> 77
            170 -> 58
            171 -> 171
            172 -> 253
            173 -> 225
            174 -> 122
            175 -> 1
            176 -> 44
            177 -> 116
            178 -> 164
            179 -> 143
            180 -> 233
            181 -> 218
            182 -> 179
            183 -> 144
            184 -> 221
            185 -> 212
            186 -> 6
            187 -> 237
            188 -> 205
            189 -> 59
            190 -> 134
            191 -> 34
            192 -> 118
            193 -> 131
            194 -> 172
            195 -> 46
            196 -> 201
            197 -> 110
            198 -> 168
            199 -> 202
            200 -> 26
            201 -> 98
            202 -> 79
            203 -> 241
            204 -> 115
            205 -> 197
            206 -> 182
            207 -> 13
            208 -> 84
            209 -> 217
            210 -> 113
            211 -> 87
            212 -> 125
            213 -> 167
            214 -> 28
            215 -> 0
            216 -> 239
            217 -> 194
            218 -> 247
            219 -> 117
            220 -> 19
            221 -> 230
            222 -> 146
            223 -> 173
            224 -> 48
            225 -> 69
            226 -> 238
            227 -> 76
            228 -> 96
            229 -> 211
            230 -> 81
            231 -> 65
            232 -> 203
            233 -> 3
            234 -> 27
            235 -> 206
            236 -> 188
            237 -> 163
            238 -> 63
            239 -> 236
            240 -> 200
            241 -> 103
            242 -> 9
            243 -> 242
            244 -> 248
            245 -> 66
            246 -> 109
            247 -> 99
            248 -> 56
            249 -> 252
            250 -> 88
            251 -> 229
            252 -> 235
            253 -> 156
            254 -> 43
            else -> 105
        }
        val mixed = rowA xor rowB
        // The wraparound keeps seedA within 0..255. For example, a low byte of 10 with rotation 30
        // gives -20, which becomes 236.
        var seedA = (mixed and 0xFF) - rotation
        if (seedA < 0) {
          seedA += 256
        }
        // seedB is built from bits 8..15 of mixed in the same way, so bits above 16 of rowA and
        // rowB never affect decoding.
        var seedB = ((mixed and 0xFFFF) ushr 8) - rotation
        if (seedB < 0) {
          seedB += 256
        }
        for (index in encoded.indices) {
          // Even and odd positions use separate seed chains, so dropping or reordering one char
          // corrupts every later char in its chain. XOR with a seed below 256 changes only the low
          // byte of each char and leaves any higher bits as they are.
          if (index % 2 == 0) {
            encoded[index] = (encoded[index].code xor seedA).toChar()
            // The seed feedback uses the char after it has been decoded, so decoding a char and
            // then updating the seed must stay in this order. Shifting right by 3 and left by 5,
            // masked to 0xFF, rotates the 8-bit seed right by 3.
            seedA = (((seedA ushr 3) or (seedA shl 5)) xor encoded[index].code) and 0xFF
          } else {
            encoded[index] = (encoded[index].code xor seedB).toChar()
            seedB = (((seedB ushr 3) or (seedB shl 5)) xor encoded[index].code) and 0xFF
          }
        }
        // The cache is keyed only by tableIndex, which ignores rowA, so whichever rowA decodes an
        // entry first fixes the cached string for every later call with the same decoderId and
        // rowB. Interning makes equal decoded strings share one instance.
        decodedStrings[tableIndex] = String(encoded).intern()
      }
      return decodedStrings[tableIndex]!!
    }

    // Each helper links its call site on first use and invokes the site's current target.
    private fun linkedStrings0(
      lookupTag: Long,
      selector: Long
    ): Array<String> {
      // Each helper owns one fixed slot in CallSiteLinkage.cells, from 0 to 12. Slot 1 holds the
      // bootstrap handle that the others share, so two helpers must never use the same slot.
      var linked = CallSiteLinkage.cells.get(0)
      if (linked == null) {
        linked = try {
          // The requested type must match stringArrayType(), because invokeExact below takes two
          // longs and is cast to Array<String>.
          CallSiteLinkage.keep(0,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(stringArrayType()))),(null))
        } catch (e: LinkageError) {
          // A LinkageError raised while linking is passed to keep for slot 0 instead of being
          // thrown from here.
          CallSiteLinkage.keep(0,(null),(e))
        }
      }
      // invokeExact requires the argument types and the cast result type to match the site's
      // MethodType exactly. Otherwise it throws WrongMethodTypeException.
      return try {
        (linked.get() as CallSite).target.invokeExact(lookupTag,selector) as Array<String>
      } catch (throwable: Throwable) {
        // Anything the target throws, checked or not, goes through CallSiteLinkage.pass before it
        // is rethrown.
        throw CallSiteLinkage.pass(throwable)
      }
    }

    /**
     * Resolves the static bootstrap method "a" on CallSiteBootstrap once and stores it in slot 1
     * for every helper that links a site.
     */
    private fun linkedHandle(): MethodHandle {
      var linked = CallSiteLinkage.cells.get(1)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(1,(MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", handleType())),(null))
        } catch (e: ReflectiveOperationException) {
          // A lookup failure is wrapped by CallSiteLinkage.failure before it is stored, while a
          // LinkageError is stored as it is.
          CallSiteLinkage.keep(1,(null),(CallSiteLinkage.failure(e)))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(1,(null),(e))
        }
      }
      return (linked.get() as MethodHandle)
    }

    /**
     * This is the usual bootstrap shape of a lookup, a name and a MethodType, returning a
     * CallSite. The method found as "a" must have exactly this type.
     */
    private fun handleType(): MethodType {
      return MethodType.methodType(CallSite::class.java,MethodHandles.Lookup::class.java,String::class.java,MethodType::class.java)
    }

    /**
     * This is the shape of the string helpers, which take two longs and return an array of
     * strings.
     */
    private fun stringArrayType(): MethodType {
      return MethodType.methodType(Array<String>::class.java,java.lang.Long.TYPE,java.lang.Long.TYPE)
    }

    private fun linkedFault1(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(2)
      if (linked == null) {
        linked = try {
          // Fault sites link with faultType(), so the call below must pass an Any? and two longs
          // and cast the result to RuntimeException.
          CallSiteLinkage.keep(2,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(2,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    /**
     * This is the shape of the fault helpers, which take an owner and two longs. They return the
     * exception rather than throwing it, so callers decide where to throw.
     */
    private fun faultType(): MethodType {
      return MethodType.methodType(RuntimeException::class.java,Any::class.java,java.lang.Long.TYPE,java.lang.Long.TYPE)
    }

    private fun linkedFault2(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(3)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(3,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(3,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedStrings3(
      lookupTag: Long,
      selector: Long
    ): Array<String> {
      var linked = CallSiteLinkage.cells.get(4)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(4,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(stringArrayType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(4,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(lookupTag,selector) as Array<String>
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault4(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(5)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(5,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(5,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedFault5(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(6)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(6,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(6,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault6(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(7)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(7,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(7,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedStrings7(
      lookupTag: Long,
      selector: Long
    ): Array<String> {
      var linked = CallSiteLinkage.cells.get(8)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(8,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(stringArrayType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(8,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(lookupTag,selector) as Array<String>
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault8(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(9)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(9,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(9,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }
    private fun linkedFault9(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(10)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(10,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(10,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault10(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(11)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(11,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(11,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }

    private fun linkedFault11(
      owner: Any?,
      lookupTag: Long,
      selector: Long
    ): RuntimeException {
      var linked = CallSiteLinkage.cells.get(12)
      if (linked == null) {
        linked = try {
          CallSiteLinkage.keep(12,(CallSiteLinkage.site((linkedHandle()),(MethodHandles.lookup()),("Q"),(faultType()))),(null))
        } catch (e: LinkageError) {
          CallSiteLinkage.keep(12,(null),(e))
        }
      }
      return try {
        (linked.get() as CallSite).target.invokeExact(owner,lookupTag,selector) as RuntimeException
      } catch (throwable: Throwable) {
        throw CallSiteLinkage.pass(throwable)
      }
    }


        // Each helper links the call site in its cell on first use, then invokes it.
        @JvmStatic
        private fun linkedException12(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(13) ?: try {
                CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(13, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException13(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(14) ?: try {
                CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(14, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedStrings14(key1: Long, key2: Long): Array<String> {
            val linked = CallSiteLinkage.cells.get(15) ?: try {
                CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringsType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(15, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(key1, key2) as Array<String>
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException15(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(16) ?: try {
                CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(16, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException16(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(17) ?: try {
                CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(17, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException17(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(18) ?: try {
                CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(18, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException18(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(19) ?: try {
                CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(19, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException19(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(20) ?: try {
                CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(20, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException20(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(21) ?: try {
                CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(21, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException21(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(22) ?: try {
                CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(22, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException22(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(23) ?: try {
                CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(23, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException23(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(24) ?: try {
                CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(24, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException24(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(25) ?: try {
                CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(25, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException25(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(26) ?: try {
                CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(26, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedStrings26(key1: Long, key2: Long): Array<String> {
            val linked = CallSiteLinkage.cells.get(27) ?: try {
                CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringsType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(27, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(key1, key2) as Array<String>
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException27(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(28) ?: try {
                CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(28, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

        @JvmStatic
        private fun linkedException28(cause: Any?, key1: Long, key2: Long): RuntimeException {
            val linked = CallSiteLinkage.cells.get(29) ?: try {
                CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", exceptionType()), null)
            } catch (error: LinkageError) {
                CallSiteLinkage.keep(29, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(cause, key1, key2) as RuntimeException
            } catch (thrown: Throwable) {
                throw CallSiteLinkage.pass(thrown)
            }
        }

            /**
             * Slots start as null and are filled one at a time. Index i here matches entry i in
             * fileListenerEncodedStrings.
             */
            private val fileListenerDecodedStrings = arrayOfNulls<String>(255)

            /**
             * The entries are stored encoded, and their order fixes the slot each one decodes
             * into.
             */
            private val fileListenerEncodedStrings = arrayOf(
                "=v",
                " `",
                "#Je",
                "$r",
                "%wvlvih",
                "<cs]o\\",
                "0|uxs",
                "4wx",
                "6nV)z",
                "8`nol",
                "9ezz",
                "?lm{-O",
                "@~|.Ndu",
                "C v,Co{<\"C",
                "CA",
                "GA[G",
                "GF}^2s",
                "VcMoK-[nNoC",
                "\\ayqOQ*+=L\\vc",
                "aw/D~]o",
                "gZ/#V",
                "k[Jy|c/,k}|A",
                "lv~}Vy",
                "m\\Tp]0&",
                "m~u:g(dn",
                "oItn",
                "q/|M",
                "v/}BfV\\hSh^tvsw",
                "vz;dkFK[mlKdsy>_@s",
                "w{m+Zv",
                "wc}uQvj",
                "w{!rW52Ry",
                "xzcmu",
                "y;wk{b,s|}}k",
                "{;j8\\Xt\\y\\{g",
                "{Q{~-!~fy",
                "~||6_n",
                "~}|\"]|Q^myey_Caz",
                "~CuWMd0@lK",
                "~DIayIsBmV",
                "g|yqMrvxagdk4j",
                "h-_z*rLk<vet:3j",
                "h0}LKoys",
                "kBKlk~WCsktxV",
                "lB@FlbgrafxS",
                "nKvwTr`yxB",
                "nZbepMDE.y",
                "w;<<r\\w]RxB",
                "x<EKmIzwql",
                "x{v+OcMtdy",
                "y*1@lLbzO",
                "y{l&8zMk/[",
                "yMwk`ey!plYC[",
                "zLvc)mR~",
                "za|r}kc)uoC",
                "zo|NCq}cnC",
            )
        }

            /**
             * Both arrays must be assigned before decryptString runs, or reading them throws
             * UninitializedPropertyAccessException.
             */
            private lateinit var documentListenerEncodedStrings: Array<String>
            private lateinit var documentListenerDecodedStrings: Array<String?>

            // Decodes an entry of the string table once and caches the result.
            private fun decryptString(indexKey: Int, seedKey: Int, mask: Int): String {
                // Only the low 16 bits become the slot, so any indexKey and mask pair maps to
                // 0..65535. The slot must also fall within both arrays.
                val slot = (indexKey xor mask xor 0xffffaf21.toInt()) and 0xffff
                // A slot is decoded only once. Later calls return the cached string without
                // repeating the key schedule.
                if (documentListenerDecodedStrings[slot] == null) {
                    val chars = documentListenerEncodedStrings[slot].toCharArray()
                    // The low byte of the first stored character selects the shift. That character
                    // is still decoded with the rest, so it is part of the output and not a
                    // separate header.
                    val shift = when (chars[0].code and 0xff) {
                        0 -> 196
                        1 -> 236
                        2 -> 128
                        3 -> 46
                        4 -> 248
                        5 -> 77
                        6 -> 159
                        7 -> 104
                        8 -> 167
                        9 -> 92
                        10 -> 224
                        11 -> 141
                        12 -> 50
                        13 -> 142
                        14 -> 229
                        15 -> 99
                        16 -> 91
                        17 -> 214
                        18 -> 127
                        19 -> 244
                        20 -> 216
                        21 -> 221
                        22 -> 31
                        23 -> 245
                        24 -> 133
                        25 -> 64
                        26 -> 212
                        27 -> 65
                        28 -> 226
                        29 -> 157
                        30 -> 29
                        31 -> 83
                        32 -> 233
                        33 -> 59
                        34 -> 75
                        35 -> 33
                        36 -> 93
                        37 -> 53
                        38 -> 174
                        39 -> 62
                        40 -> 57
                        41 -> 107
                        42 -> 32
                        43 -> 207
                        44 -> 205
                        45 -> 23
                        46 -> 126
                        47 -> 58
                        48 -> 124
                        49 -> 98
                        50 -> 103
                        51 -> 120
                        52 -> 165
                        53 -> 166
                        54 -> 85
                        55 -> 213
                        56 -> 52
                        57 -> 251
                        58 -> 21
                        59 -> 131
                        60 -> 237
                        61 -> 5
                        62 -> 148
                        63 -> 121
                        64 -> 247
                        65 -> 169
                        66 -> 134
                        67 -> 208
                        68 -> 129
                        69 -> 10
                        70 -> 254
                        71 -> 147
                        72 -> 230
                        73 -> 105
                        74 -> 239
                        75 -> 49
                        76 -> 143
                        77 -> 34
                        78 -> 78
                        79 -> 27
                        80 -> 45
                        81 -> 68
                        82 -> 117
                        83 -> 39
                        84 -> 76
                        85 -> 74
                        86 -> 154
                        87 -> 73
                        88 -> 146
                        89 -> 149
                        90 -> 55
                        91 -> 97
                        92 -> 9
                        93 -> 11
                        94 -> 15
                        95 -> 227
                        96 -> 222
                        97 -> 199
                        98 -> 3
                        99 -> 80
                        100 -> 215
                        101 -> 96
                        102 -> 173
                        103 -> 102
                        104 -> 101
                        105 -> 20
                        106 -> 179
                        107 -> 48
                        108 -> 118
                        109 -> 86
                        110 -> 140
                        111 -> 136
                        112 -> 115
                        113 -> 130
                        114 -> 176
                        115 -> 219
                        116 -> 112
                        117 -> 194
                        118 -> 144
                        119 -> 81
                        120 -> 160
                        121 -> 24
                        122 -> 231
                        123 -> 132
                        124 -> 84
                        125 -> 95
                        126 -> 162
                        127 -> 137
                        128 -> 94
                        129 -> 6
                        130 -> 1
                        131 -> 108
                        132 -> 240
                        133 -> 164
                        134 -> 220
                        135 -> 44
                        136 -> 113
                        137 -> 182
                        138 -> 7
                        139 -> 71
                        140 -> 40
                        141 -> 158
                        142 -> 184
                        143 -> 150
                        144 -> 67
                        145 -> 51
                        146 -> 180
                        147 -> 202
                        148 -> 89
                        149 -> 47
                        150 -> 241
                        151 -> 181
                        152 -> 209
                        153 -> 161
                        154 -> 38
                        155 -> 185
                        156 -> 4
                        157 -> 235
                        158 -> 246
                        159 -> 122
                        160 -> 223
                        161 -> 253
                        162 -> 234
                        163 -> 153
                        164 -> 197
                        165 -> 17
                        166 -> 155
                        167 -> 242
                        168 -> 188
                        169 -> 56
                        170 -> 22
                        171 -> 119
                        172 -> 189
                        173 -> 35
                        174 -> 110
                        175 -> 198
                        176 -> 171
                        177 -> 82
                        178 -> 218
                        179 -> 183
                        180 -> 190
                        181 -> 156
                        182 -> 14
                        183 -> 54
                        184 -> 138
                        185 -> 36
                        186 -> 41
                        187 -> 66
                        188 -> 186
                        189 -> 250
                        190 -> 177
                        191 -> 163
                        192 -> 192
                        193 -> 201
                        194 -> 151
                        195 -> 152
                        196 -> 114
                        197 -> 175
                        198 -> 172
                        199 -> 111
                        200 -> 28
                        201 -> 191
                        202 -> 37
                        203 -> 100
                        204 -> 200
                        205 -> 125
                        206 -> 109
                        207 -> 26
                        208 -> 106
                        209 -> 70
                        210 -> 238
                        211 -> 178
                        212 -> 25
                        213 -> 249
                        214 -> 72
                        215 -> 43
                        216 -> 252
                        217 -> 204
                        218 -> 69
                        219 -> 8
                        220 -> 12
                        221 -> 206
                        222 -> 225
                        223 -> 13
                        224 -> 88
                        225 -> 19
                        226 -> 145
                        227 -> 0
                        228 -> 42
                        229 -> 63
                        230 -> 79
                        231 -> 60
                        232 -> 168
                        233 -> 203
                        234 -> 2
                        235 -> 61
                        236 -> 255
                        237 -> 30
                        238 -> 217
                        239 -> 135
                        240 -> 123
                        241 -> 187
                        242 -> 193
                        243 -> 210
                        244 -> 211
                        245 -> 195
                        246 -> 170
                        247 -> 87
                        248 -> 139
                        249 -> 16
                        250 -> 90
                        251 -> 232
                        252 -> 228
                        253 -> 116
                        254 -> 18
                        else -> 243
                    }
                    // The mask is applied to both the seed and the index, so the same mask must be
                    // passed that was used when the table was built.
                    val seed = seedKey xor mask
                    // The low byte of the seed minus the shift, wrapped into 0..255. For example,
                    // with a low byte of 16 and a shift of 48, 16 - 48 = -32, and adding 256 gives
                    // 224.
                    var evenKey = (seed and 0xff) - shift
                    if (evenKey < 0) {
                        evenKey += 256
                    }
                    // The second byte of the seed is treated the same way. For example, seed
                    // 0x1234 with shift 0x10 gives 0x12 - 0x10 = 0x02.
                    var oddKey = ((seed and 0xffff) ushr 8) - shift
                    if (oddKey < 0) {
                        oddKey += 256
                    }
                    for (position in chars.indices) {
                        val current = chars[position]
                        // Even and odd positions use separate keys, taken from the low and high
                        // byte of the seed, and they advance independently.
                        if (position % 2 == 0) {
                            chars[position] = (current.code xor evenKey).toChar()
                            // Each key rolls forward by rotating its 8-bit value right by 3 and
                            // mixing in the character just decoded, so every character depends on
                            // all earlier ones in the same parity. Decoding must run front to back
                            // over the whole entry. For example, evenKey 0x24 rotates to 0x84, and
                            // decoding 'A' (0x41) gives a next key of 0xC5.
                            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                        } else {
                            chars[position] = (current.code xor oddKey).toChar()
                            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                        }
                    }
                    // Interning lets equal decoded strings share one instance across slots.
                    documentListenerDecodedStrings[slot] = String(chars).intern()
                }
                return documentListenerDecodedStrings[slot]!!
            }
  }
}
