/*
 * Manages the editor composites that one guest session has open on the backend. registerComposite
 * turns the accepted editor providers for a file into a composite, stores it in a shared list and
 * binds it to the file's protocol id in BackendFileEditorHost. openFile checks visibility, size
 * and provider availability before asking the project's FileEditorManagerImpl to open the file on
 * the dispatch thread. Lookups, selection queries and closing all read the same copy-on-write list
 * and a volatile selected composite; closeFile publishes before- and after-close events around
 * removal, and dispose removes each stored composite. The companion object resolves the
 * per-session service, decodes and caches strings from an encoded table, and links bootstrap call
 * sites on first use, keeping each result or linkage failure in a numbered slot.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.model.CallSiteBootstrap
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rdserver.CodeWithMePluginBundle
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.ui.BackendNotificationsHost
import com.jetbrains.rdserver.vfs.BackendVirtualFileSystemHost
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.util.concurrent.CopyOnWriteArrayList
import org.jetbrains.annotations.Nls

@Suppress("UnstableApiUsage")
class GuestFileEditorManager(override val session: GuestProjectSession) : LifetimedService(), ClientFileEditorManager {
    /**
     * Called on the dispatch thread to build the composite for a file. The file must first get a
     * protocol id from bindFile; without one nothing is created and null is returned. Each
     * provider that accepts the file and has a matching BackendFileEditorModelCreator contributes
     * one editor. The new composite becomes selected by a direct field write, so no
     * selectionChanged event is published here, unlike in setSelectedComposite.
     */
    override fun registerComposite(file: VirtualFile, providers: List<FileEditorProvider>): EditorComposite? {
        // Enforces the dispatch-thread precondition; createEditor and the composite binding below
        // run on the caller's thread.
        application.assertIsDispatchThread()
        // The two true flags are passed to bindFile as given; a null id ends registration with
        // null before any provider is asked, so no editor is created for an unbound file.
        val rdId = BackendVirtualFileSystemHost.getInstance(session).bindFile(file, true, true) ?: return null
        // A failing provider is logged and skipped instead of aborting the whole registration
        val backendEditorsWithProviders = providers.mapNotNull {
            // runCatching turns an exception from accept, findFirstSafe or createEditor into a
            // failure; getOrLogException logs it and yields null, which mapNotNull then drops.
            runCatching {
                if (it.accept(session.project, file)) {
                    // The creator found here is only checked for presence: when no registered
                    // creator accepts this session, file and provider, the provider is skipped,
                    // and the found creator is not passed on to the editor.
                    val modelCreator = BackendFileEditorModelCreator.getEP().findFirstSafe { creator ->
                        creator.accept(session, file, it)
                    } ?: return@mapNotNull null

                    // Returning straight from mapNotNull keeps each new editor paired with the
                    // provider that created it.
                    return@mapNotNull FileEditorWithProvider(
                        it.createEditor(session.project, file),
                        it
                    )
                }
                // A provider that rejects the file contributes nothing.
                null
            }.getOrLogException(logger)
        }
        // No usable provider means no composite; the list and the selection stay unchanged.
        if (backendEditorsWithProviders.isEmpty()) return null
        logger.info("Register composite: ${file.presentableUrl}, client: ${session.clientId}")
        // Creation goes through the public createComposite, so whatever it returns is what gets
        // stored, bound and selected.
        val composite =  createComposite(file, backendEditorsWithProviders)
        // Adding to composites makes the new composite visible to getComposite, getAllComposites,
        // isFileOpen, allFiles and allEditors.
        composites.add(composite)
        // bindComposite links the composite to the protocol id obtained from bindFile above.
        BackendFileEditorHost.getInstance(session).bindComposite(rdId,  composite)
        selectedComposite = composite

        return composite
    }

    /**
     * Wraps the chosen editors in a BackendEditorComposite tied to the project's
     * FileEditorManagerEx; it does not store or select the result, which is left to the caller.
     */
    fun createComposite(file: VirtualFile, providers: List<FileEditorWithProvider>): EditorComposite {
        return BackendEditorComposite(file, providers, FileEditorManagerEx.getInstanceEx(session.project))
    }

    /**
     * Resolves through getComposite(file), so the selected composite wins when it shows this file;
     * otherwise the first registered composite for the file is used, and null when there is none.
     */
    override fun getSelectedEditorWithProvider(file: VirtualFile): FileEditorWithProvider? {
        val composite = getComposite(file)
        if (composite == null) return null

        return composite.selectedWithProvider
    }

    override fun getSelectedEditor(): FileEditor? {
        // Reading the volatile field once into a local keeps the null check and the later use on
        // the same value even if another thread changes the selection in between.
        val currentSelection = selectedComposite
        if (currentSelection == null) return null

        return currentSelection.selectedWithProvider?.fileEditor
    }

    override fun getSelectedEditorWithProvider(): FileEditorWithProvider? {
        val currentSelection = selectedComposite
        if (currentSelection == null) return null

        return currentSelection.selectedWithProvider
    }

    /**
     * Returns at most one editor, because only one composite and its one selected editor are
     * tracked.
     */
    override fun getSelectedEditors(): List<FileEditor> {
        val selectedEditor = getSelectedEditor()
        if (selectedEditor == null) return emptyList()

        return listOf(selectedEditor)
    }

    override fun getSelectedTextEditor(): Editor? {
        // A selected editor that is not a TextEditor gives null, just as having no selection does.
        return (getSelectedEditor() as? TextEditor)?.editor
    }

    override fun getEditors(file: VirtualFile): List<FileEditor> {
        // Collects editors from every composite of the file in registration order; e.g. two
        // composites holding [a] and [b, c] give [a, b, c].
        return getEditorsWithProviders(file).map(FileEditorWithProvider::getFileEditor)
    }

    override fun getComposite(file: VirtualFile): EditorComposite? {
        // Fast path: the selected composite answers without scanning the list when it shows this
        // file.
        if (selectedComposite?.file == file) {
            return selectedComposite
        }

        // With several composites for one file the earliest registered one is returned; null when
        // the file has none.
        return getAllComposites(file).firstOrNull()
    }

    override fun getComposite(editor: FileEditor): EditorComposite? {
        val currentComposite = selectedComposite
        // The file comparison is a cheap filter before the contains check over the selected
        // composite's editors.
        if (currentComposite != null && currentComposite.file == editor.file) {
            if (currentComposite.allEditors.contains(editor)) {
                return currentComposite
            }
        }

        // Falls back to a linear scan; the first composite whose editors include this editor wins,
        // or null when none does.
        return composites.firstOrNull { it.allEditors.contains(editor) }
    }

    override fun getAllComposites(file: VirtualFile): List<EditorComposite> {
        // filter builds a new list, so callers can keep it while composites changes.
        return composites.filter { it.file == file }
    }

    override fun getAllComposites(): List<EditorComposite> {
        // toList copies the current contents, so the returned list does not change when composites
        // are added or removed later.
        return composites.toList()
    }

    override fun getEditorsWithProviders(file: VirtualFile): List<FileEditorWithProvider> {
        // Flattens each composite's editor/provider pairs in list order.
        return getAllComposites(file).flatMap { it.allEditorsWithProviders }
    }

    override fun removeComposite(composite: EditorComposite) {
        // The log text is assembled from decodeString pieces joined with the file URL and the
        // client id.
        logger.info(
            decodeString(1503372900 + (-9503).toChar().code, 1503503970 - (-9392).toChar().code, 107208182132666L.toInt()) +
                composite.file.presentableUrl +
                decodeString(1503372900 + (-9504).toChar().code, 1503503970 - (-11645).toChar().code, 107208182132666L.toInt()) +
                session.clientId
        )
        // Clearing the selection here publishes no selectionChanged event; it only stops the
        // removed composite from being reported as selected.
        if (composite == selectedComposite) {
            selectedComposite = null
        }
        // Removal precedes dispose, so lookups made after this point no longer return the
        // composite. A composite that is not in the list is still disposed.
        composites.remove(composite)

        // Disposer.dispose releases the composite together with the disposables registered under
        // it; the composite must not be used afterwards.
        Disposer.dispose(composite)
    }

    override fun getSelectedFile(): VirtualFile? {
        // Null when nothing is selected, e.g. right after the selected composite was removed.
        return selectedComposite?.file
    }

    override fun getSelectedFiles(): List<VirtualFile> {
        // Zero or one file, mirroring getSelectedFile.
        return getSelectedFile()?.let { listOf(it) } ?: emptyList()
    }

    override fun setSelectedEditor(file: VirtualFile, providerId: String) {
        // Does nothing when the file has no composite; otherwise the request goes to the composite
        // chosen by getComposite(file).
        getComposite(file)?.setSelectedEditor(providerId)
    }

  /**
   * Opens a file for the guest after three checks, each of which returns an empty list instead of
   * throwing: the file must be visible to this client, not too large by FileUtilRt.isTooLarge, and
   * have at least one editor provider. The last two refusals also notify the client. The actual
   * open runs synchronously on the dispatch thread through the project's FileEditorManagerImpl.
   */
  override fun openFile(file: VirtualFile, forceCreate: Boolean): List<FileEditorWithProvider> {
    // One key value serves as the third decodeString argument for every string decoded in this
    // method.
    val key = 32720832139304L.toInt()
    logger.debug(decodeString(1771279980 + 26728, -1771279980 - 18560, key) + file.canonicalPath)
    // A file hidden from this client is refused with only a warning in the log; the client gets no
    // notification in this case.
    if (!ClientPermissionManager.getInstance(session).isVisible(file)) {
      logger.warn(decodeString(1771279980 + 26719, -1771279980 - 15578, key) + session.clientId +
                  decodeString(1771279980 + 26718, 1771279980 + 4049, key) + file)

      return emptyList()
    }

    // isTooLarge compares the file length with the platform's size limit; the reason shown to the
    // client is looked up in CodeWithMePluginBundle under a decoded key.
    if (FileUtilRt.isTooLarge(file.length)) {
      val name: String = file.name
      logger.info(decodeString(1771279980 + 26717, -1771279980 - 11998, key) + name +
                  decodeString(1771279980 + 26716, -1771279980 - 18286, key) + session.clientId +
                  decodeString(1771279980 + 26723, -1771279980 - 20983, key) + file.length)
      showUnableToOpenFileNotification(session, file, CodeWithMePluginBundle.message(decodeString(1771279980 + 26722, -1771279980 - 19891, key)))
      return emptyList()
    }

    val project = session.project
    // The provider list is only tested for emptiness; it is not passed on to openFileImpl2.
    val fileProviders = FileEditorProviderManager.getInstance().getProviders(session.project, file).toList()
    if (fileProviders.isEmpty()) {
      logger.info(decodeString(1771279980 + 26720, 1771279980 + 14875, key) + file +
                  decodeString(1771279980 + 26711, -1771279980 - 3081, key) + session.clientId +
                  decodeString(1771279980 + 26710, 1771279980 + 20501, key))
      showUnableToOpenFileNotification(session, file)
      return emptyList()
    }
    // result is assigned inside the invokeAndWait block; the read after it sees that value because
    // invokeAndWait returns only after the block has run.
    var result: List<FileEditorWithProvider> = emptyList()
    // The cast requires the project's FileEditorManager to be a FileEditorManagerImpl and throws
    // ClassCastException otherwise. invokeAndWait blocks the calling thread until openFileImpl2
    // finishes; false and default FileEditorOpenOptions are passed as given, and the allEditors of
    // its result become the answer.
    getApplication().invokeAndWait { result = (FileEditorManager.getInstance(project) as FileEditorManagerImpl).openFileImpl2(false, file, forceCreate, FileEditorOpenOptions()).allEditors }
    return result
  }

  /**
   * Closes every composite showing the file in this session. With no composite it returns before
   * any event is published.
   */
  override fun closeFile(file: VirtualFile, closeAllCopies: Boolean) {
    // This local list shadows the field and is a fresh copy, so removeComposite can change the
    // field while the loop below walks the copy.
    val composites = getAllComposites(file)
    if (composites.isEmpty()) return

    if (closeAllCopies) {
      // closeFileWithCopies is handed only the first composite, and it runs before the
      // before-close event.
      BackendFileEditorHost.getInstance(session).closeFileWithCopies(composites[0])
    }

    val project = session.project
    val fileEditorManager = FileEditorManagerEx.getInstanceEx(project)

    try {
      // beforeFileClosed is published synchronously on the project bus before any composite is
      // removed, so listeners still see the file's editors.
      val publisherBeforeClose = project.messageBus.syncPublisher(FileEditorManagerListener.Before.FILE_EDITOR_MANAGER)
      publisherBeforeClose.beforeFileClosed(fileEditorManager, file)
      // Each composite is removed and disposed in registration order.
      for (composite in composites) {
        removeComposite(composite)
      }
    } finally {
      // The finally block publishes fileClosed even when beforeFileClosed or a removal throws, but
      // only while serviceLifetime is still alive, so nothing is sent once the service's lifetime
      // has ended.
      fileEditorManager.notifyPublisher {
        if (serviceLifetime.isAlive) {
          project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(fileEditorManager, file)
        }
      }
    }
  }

  /**
   * True when any composite shows the file, using the same lookup as getComposite.
   */
  override fun isFileOpen(file: VirtualFile): Boolean = getComposite(file) != null

  /**
   * The list every lookup reads. Copy-on-write means each iteration works on a snapshot, so
   * dispose can remove entries while walking it and readers on other threads never see a
   * half-updated list.
   */
  private val composites = CopyOnWriteArrayList<EditorComposite>()

  /**
   * Volatile so a selection written on one thread is seen by readers on others; several methods
   * copy it into a local before use.
   */
  @Volatile
  private var selectedComposite: EditorComposite? = null

  /**
   * Changes the selection and publishes selectionChanged with the old and new selected
   * editor/provider pairs. Passing the current composite again returns before anything happens.
   */
  fun setSelectedComposite(composite: EditorComposite?) {
    if (composite == selectedComposite) return

    // Both pairs are captured before the field changes, so the old pair is the one that was
    // selected until now.
    val oldEditorWithProvider = selectedComposite?.selectedWithProvider
    val newEditorWithProvider = composite?.selectedWithProvider
    selectedComposite = composite
    // The event is published after the field write, so listeners that query this manager already
    // see the new selection.
    changeSelection(oldEditorWithProvider, newEditorWithProvider)
  }

  fun changeSelection(oldEditorWithProvider: FileEditorWithProvider?,
                      newEditorWithProvider: FileEditorWithProvider?) {
    // Equal pairs, such as null and null when moving between two composites with no selected
    // editor, publish nothing.
    if (oldEditorWithProvider == newEditorWithProvider) return
    val fileEditorManagerEx = FileEditorManagerEx.getInstanceEx(session.project)
    // notifyPublisher receives the publishing block; the event carries the project's
    // FileEditorManagerEx as its source.
    fileEditorManagerEx.notifyPublisher {
      session.project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
        .selectionChanged(FileEditorManagerEvent(fileEditorManagerEx, oldEditorWithProvider, newEditorWithProvider))
    }
  }

  override val allFiles: List<VirtualFile>
    get() = composites.mapTo(LinkedHashSet()) { it.file }.toList()

  override val allEditors: List<FileEditor>
    get() = composites.flatMap { it.allEditors }

  /**
   * Sends an information notification to this guest's client. The body starts with a bundle
   * message formatted with the file name; a non-blank reason is appended after a decoded
   * separator, so a null or whitespace-only reason adds nothing.
   */
  private fun showUnableToOpenFileNotification(session: GuestProjectSession, file: VirtualFile, @Nls reasonMessage: String? = null) {
    val notificationMessage = buildString {
      append(CodeWithMePluginBundle.message(decodeString(1456580910 - 5610, 1456580910 - 1610, 56643485302186L.toInt()), file.name))
      if (!reasonMessage.isNullOrBlank()) {
        append(decodeString(1456580910 - 5608, -1456580910 - 16875, 56643485302186L.toInt()))
        append(reasonMessage)
      }
    }

    // The notification gets a decoded group id, an empty title, the built message as content and
    // the INFORMATION type.
    BackendNotificationsHost.getInstance(session).notifyClient(Notification(decodeString(1456580910 - 5557, 1456580910 + 14042, 56643485302186L.toInt()),
                                                                            "",
                                                                            notificationMessage,
                                                                            NotificationType.INFORMATION))
  }

  /**
   * Clears the selection first, then removes and disposes each composite; because the selection is
   * already null, removeComposite never has to clear it and no selection event is published.
   */
  override fun dispose() {
    logger.debug(decodeString(-1413721020 - 8979, 1413721020 - 461, 34663267327971L.toInt()))

    selectedComposite = null
    // forEach walks a snapshot of the copy-on-write list, so removals inside removeComposite do
    // not skip any entry.
    composites.forEach { removeComposite(it) }
  }

    /**
     * View-state cache keyed first by file id and then by editor id; it is a plain mutable map
     * with no synchronization of its own.
     */
    val cachedFileViewStates = mutableMapOf<VirtualFileId, MutableMap<String, CachedFileViewState>>()

    /**
     * Resolves the editor id to its file id through editorIdToFileId, finds that editor's cached
     * entry and converts its protocol state. Any missing step leaves the result null, and the
     * final !! then throws NullPointerException, so callers must only ask for editors that have a
     * cached protocol state.
     */
    override fun getViewState(editorId: String): FileViewState {
      val fileId = editorIdToFileId[editorId]
      var fileViewState: FileViewState? = null
      if (fileId != null) {
        // The outer map is keyed by the id inside the looked-up value, not by the value itself.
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
      return fileViewState!!
    }

  companion object {
    /**
     * One logger shared by all instances, including the log calls in openFile and removeComposite.
     */
    private val logger = Logger.getInstance(GuestFileEditorManager::class.java)
    @JvmStatic
    fun getInstance(session: GuestProjectSession): GuestFileEditorManager {
      // The session is cast to ClientSession to reach getService; the result is cast back to this
      // class, so a different service type fails with ClassCastException.
      return (session as ClientSession).getService(
        GuestFileEditorManager::class.java) as GuestFileEditorManager
    }

    @JvmStatic
    fun getAllInstances(project: Project): List<GuestFileEditorManager> {
      // Passes false as the second argument to getServices and returns its list unchanged.
      return project.getServices(GuestFileEditorManager::class.java, false)
    }
  

    /**
     * Both arrays must be assigned before the first decodeString call, since reading an unassigned
     * lateinit property throws; they are indexed by the same cache index.
     */
    private lateinit var encodedStrings: Array<String>
    private lateinit var decodedStrings: Array<String?>

    // Decodes the string table entry selected by the keys and caches the result.
    private fun decodeString(index: Int, key1: Int, key2: Int): String {
      // Operators apply left to right: ((index xor key2) xor 28403) and 65535, keeping the low 16
      // bits. E.g. index 5 and key2 3 give 6, then 6 xor 28403 = 28405, which the mask leaves
      // unchanged.
      val cacheIndex: Int = index xor key2 xor 28403 and 65535
      // Each entry is decoded once; later calls whose arguments map to the same index return the
      // cached string.
      if (decodedStrings[cacheIndex] == null) {
        val encoded: CharArray = encodedStrings[cacheIndex].toCharArray()
        // The low byte of the first encoded character picks the starting seed from the table
        // below; values 0 to 254 each have an entry, so only 255 reaches the else branch.
        val seedByte: Int = encoded[0].code and 255
        var seed: Int = when (seedByte) {
          0 -> 94
          1 -> 216
          2 -> 35
          3 -> 5
          4 -> 230
          5 -> 34
          6 -> 48
          7 -> 189
          8 -> 233
          9 -> 26
          10 -> 69
          11 -> 163
          12 -> 33
          13 -> 158
          14 -> 7
          15 -> 252
          16 -> 184
          17 -> 88
          18 -> 15
          19 -> 226
          20 -> 77
          21 -> 80
          22 -> 109
          23 -> 212
          24 -> 96
          25 -> 225
          26 -> 119
          27 -> 125
          28 -> 61
          29 -> 85
          30 -> 28
          31 -> 192
          32 -> 36
          33 -> 20
          34 -> 245
          35 -> 183
          36 -> 13
          37 -> 208
          38 -> 129
          39 -> 205
          40 -> 124
          41 -> 206
          42 -> 235
          43 -> 154
          44 -> 201
          45 -> 175
          46 -> 229
          47 -> 66
          48 -> 228
          49 -> 92
          50 -> 3
          51 -> 120
          52 -> 73
          53 -> 74
          54 -> 137
          55 -> 44
          56 -> 211
          57 -> 167
          58 -> 246
          59 -> 140
          60 -> 93
          61 -> 45
          62 -> 155
          63 -> 117
          64 -> 219
          65 -> 46
          66 -> 217
          67 -> 251
          68 -> 42
          69 -> 185
          70 -> 132
          71 -> 135
          72 -> 142
          73 -> 224
          74 -> 176
          75 -> 170
          76 -> 56
          77 -> 121
          78 -> 53
          79 -> 195
          80 -> 240
          81 -> 112
          82 -> 149
          83 -> 6
          84 -> 188
          85 -> 84
          86 -> 204
          87 -> 108
          88 -> 59
          89 -> 79
          90 -> 156
          91 -> 244
          92 -> 4
          93 -> 151
          94 -> 50
          95 -> 1
          96 -> 215
          97 -> 247
          98 -> 51
          99 -> 152
          100 -> 76
          101 -> 197
          102 -> 10
          103 -> 71
          104 -> 58
          105 -> 2
          106 -> 57
          107 -> 82
          108 -> 62
          109 -> 147
          110 -> 242
          111 -> 40
          112 -> 37
          113 -> 90
          114 -> 12
          115 -> 187
          116 -> 103
          117 -> 23
          118 -> 168
          119 -> 150
          120 -> 118
          121 -> 22
          122 -> 128
          123 -> 47
          124 -> 87
          125 -> 70
          126 -> 199
          127 -> 165
          128 -> 113
          129 -> 39
          130 -> 105
          131 -> 232
          132 -> 38
          133 -> 115
          134 -> 243
          135 -> 41
          136 -> 214
          137 -> 101
          138 -> 52
          139 -> 207
          140 -> 0
          141 -> 130
          142 -> 97
          143 -> 234
          144 -> 178
          145 -> 238
          146 -> 123
          147 -> 250
          148 -> 148
          149 -> 21
          150 -> 111
          151 -> 81
          152 -> 210
          153 -> 181
          154 -> 213
          155 -> 153
          156 -> 218
          157 -> 221
          158 -> 131
          159 -> 166
          160 -> 122
          161 -> 83
          162 -> 29
          163 -> 27
          164 -> 200
          165 -> 171
          166 -> 159
          167 -> 67
          168 -> 194
          169 -> 102
          170 -> 196
          171 -> 249
          172 -> 49
          173 -> 89
          174 -> 248
          175 -> 110
          176 -> 174
          177 -> 54
          178 -> 146
          179 -> 227
          180 -> 203
          181 -> 55
          182 -> 126
          183 -> 162
          184 -> 9
          185 -> 164
          186 -> 25
          187 -> 160
          188 -> 17
          189 -> 60
          190 -> 254
          191 -> 99
          192 -> 63
          193 -> 223
          194 -> 91
          195 -> 8
          196 -> 198
          197 -> 134
          198 -> 64
          199 -> 177
          200 -> 114
          201 -> 78
          202 -> 202
          203 -> 68
          204 -> 32
          205 -> 239
          206 -> 182
          207 -> 75
          208 -> 43
          209 -> 141
          210 -> 191
          211 -> 30
          212 -> 172
          213 -> 107
          214 -> 127
          215 -> 100
          216 -> 193
          217 -> 144
          218 -> 190
          219 -> 237
          220 -> 138
          221 -> 157
          222 -> 236
          223 -> 209
          224 -> 104
          225 -> 18
          226 -> 14
          227 -> 222
          228 -> 106
          229 -> 16
          230 -> 145
          231 -> 231
          232 -> 241
          233 -> 169
          234 -> 11
          235 -> 116
          236 -> 72
          237 -> 161
          238 -> 220
          239 -> 143
          240 -> 19
          241 -> 133
          242 -> 24
          243 -> 186
          244 -> 255
          245 -> 179
          246 -> 253
          247 -> 173
          248 -> 95
          249 -> 136
          250 -> 65
          251 -> 139
          252 -> 98
          253 -> 180
          254 -> 86
          else -> 31
        }
        // Both key bytes come from key1 xor key2: lo is its low byte and hi the next byte, each
        // reduced by the seed and wrapped into 0..255. E.g. a low byte of 10 with seed 94 gives 10
        // - 94 = -84, then -84 + 256 = 172.
        var hi: Int = key1 xor key2
        var lo: Int = hi and 255
        if ((lo - seed).let { lo = it; lo } < 0) lo += 256
        // Parsed as (hi and 65535) ushr 8, which isolates bits 8 to 15 before the seed is
        // subtracted.
        hi = hi and 65535 ushr 8
        if ((hi - seed).let { hi = it; hi } < 0) hi += 256
        var index = 0
        // Even positions use lo and odd positions use hi, so the two byte streams advance
        // independently.
        while (index < encoded.size) {
          if (index % 2 == 0) { encoded[index] = (encoded[index].code xor lo).toChar()
                                // Rotates the 8-bit state right by 3, then mixes in the character
                                // just decoded; the mask keeps 8 bits. E.g. lo 172: 21 or 5504 =
                                // 5525, xor a decoded 65 gives 5588, and masking leaves 212.
                                lo = lo ushr 3 or (lo shl 5)
                                lo = lo xor encoded[index].code
                                lo = lo and 255
          }
          else { encoded[index] = (encoded[index].code xor hi).toChar()
                 // Same update for the odd-position stream, driven by hi.
                 hi = hi ushr 3 or (hi shl 5)
                 hi = hi xor encoded[index].code
                 hi = hi and 255
          }
          ++index
        }
        // The first character is decoded along with the rest and stays part of the result; intern
        // stores the canonical copy of the string.
        decodedStrings[cacheIndex] = String(encoded).intern()
      }
      // The slot was filled above whenever it was empty, so the non-null assertion holds.
      return decodedStrings[cacheIndex]!!
    }

    /**
     * T is erased, so the cast performs no check and t itself is thrown; the RuntimeException
     * return type only lets callers write throw rethrow(t).
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Throwable> rethrow(t: Throwable): RuntimeException {
      throw t as T
    }

    // Each helper links its bootstrap call site once and keeps it in its own cache slot.
    private fun invokeVoid(first: Int, second: Long, third: Long) {
      // Slot 8 holds the site for a call shaped (int, long, long) returning void; an empty slot
      // means it has not been linked yet.
      val cached: CallSiteCache? = CallSiteCache.cells[8]
      // Linking creates the site from bootstrapHandle with the name Q and intLongLongVoidType; a
      // LinkageError is stored in the slot instead, alongside a null site.
      val linked = cached ?: (try {
          CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", intLongLongVoidType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(8, null, t)
        })
      try {
        // Unlike the other helpers this one calls invoke, which lets the handle adapt argument and
        // return types, rather than invokeExact. Any Throwable from get or from the call is handed
        // to CallSiteCache.pass, and what pass returns is thrown.
        val callSite: Any? = linked.get()
        (callSite as CallSite).target.invoke(first, second, third)
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun bootstrapHandle(): MethodHandle {
      // Slot 9 caches the bootstrap method handle itself, shared by every helper that calls
      // bootstrapHandle.
      val cached: CallSiteCache? = CallSiteCache.cells[9]
      val linked = cached ?: (try {
          // findStatic looks up the static method a on CallSiteBootstrap with the signature built
          // by bootstrapType.
          CallSiteCache.keep(9, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "a", bootstrapType()), null)
        } catch (t: ReflectiveOperationException) {
          // A missing or inaccessible method arrives as ReflectiveOperationException and is first
          // wrapped by CallSiteCache.failure; a LinkageError is stored as it is.
          CallSiteCache.keep(9, null, CallSiteCache.failure(t))
        } catch (t: LinkageError) {
          CallSiteCache.keep(9, null, t)
        })
      val handle: Any? = linked.get()
      // The cast to MethodHandle relies on get yielding the handle stored on success.
      return handle as MethodHandle
    }
    /**
     * Builds (MethodHandles.Lookup, String, MethodType) returning CallSite, the standard parameter
     * list of an invokedynamic bootstrap method.
     */
    private fun bootstrapType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(3)
      parameters[0] = MethodHandles.Lookup::class.java
      parameters[1] = String::class.java
      parameters[2] = MethodType::class.java
      // All three elements are filled above, so casting away the nullable element type holds.
      return MethodType.methodType(CallSite::class.java, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }

    /**
     * Type (int, long, long) returning void, used by invokeVoid; Integer.TYPE and Long.TYPE are
     * the primitive classes, not the boxed ones.
     */
    private fun intLongLongVoidType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(3)
      parameters[0] = java.lang.Integer.TYPE
      parameters[1] = java.lang.Long.TYPE
      parameters[2] = java.lang.Long.TYPE
      return MethodType.methodType(java.lang.Void.TYPE, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }
    private fun invokeInt(first: Long, second: Long): Int {
      // Slot 10 holds the first (long, long) int site, typed by longLongIntType.
      val cached: CallSiteCache? = CallSiteCache.cells[10]
      val linked = cached ?: (try {
          CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", longLongIntType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(10, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        // invokeExact requires the target type to match (long, long) int exactly; a mismatch
        // throws WrongMethodTypeException, which goes through pass like any other error.
        return (callSite as CallSite).target.invokeExact(first, second) as Int
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    /**
     * Type (long, long) returning primitive int, shared by invokeInt, invokeIntSecond and
     * invokeIntThird.
     */
    private fun longLongIntType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(2)
      parameters[0] = java.lang.Long.TYPE
      parameters[1] = java.lang.Long.TYPE
      return MethodType.methodType(Int::class.javaPrimitiveType!!, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }

    private fun invokeThrowableFirst(first: Any, second: Long, third: Long): Throwable {
      // Slot 11. The Throwable helpers in slots 11 to 15, 17 and 18 share
      // objectLongLongThrowableType, but each links its own site and so keeps its own bootstrap
      // result.
      val cached: CallSiteCache? = CallSiteCache.cells[11]
      val linked = cached ?: (try {
          CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(11, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        // The target's Throwable is returned to the caller, not thrown here.
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }

    /**
     * Type (Object, long, long) returning Throwable; Kotlin's Any maps to Object.
     */
    private fun objectLongLongThrowableType(): MethodType {
      val parameters: Array<Class<*>?> = arrayOfNulls(3)
      parameters[0] = Any::class.java
      parameters[1] = java.lang.Long.TYPE
      parameters[2] = java.lang.Long.TYPE
      return MethodType.methodType(Throwable::class.java, *@Suppress("UNCHECKED_CAST") (parameters as Array<Class<*>>))
    }
    private fun invokeThrowableSecond(first: Any, second: Long, third: Long): Throwable {
      // Slot 12, linked independently of slot 11 although the type is the same.
      val cached: CallSiteCache? = CallSiteCache.cells[12]
      val linked = cached ?: (try {
          CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(12, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableThird(first: Any, second: Long, third: Long): Throwable {
      // Slot 13; a LinkageError from linking is stored here just as a linked site would be.
      val cached: CallSiteCache? = CallSiteCache.cells[13]
      val linked = cached ?: (try {
          CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(13, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }

    private fun invokeThrowableFourth(first: Any, second: Long, third: Long): Throwable {
      // Slot 14, the fourth site of the Throwable-returning shape.
      val cached: CallSiteCache? = CallSiteCache.cells[14]
      val linked = cached ?: (try {
          CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(14, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableFifth(first: Any, second: Long, third: Long): Throwable {
      // Slot 15, the fifth site of the Throwable-returning shape.
      val cached: CallSiteCache? = CallSiteCache.cells[15]
      val linked = cached ?: (try {
          CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(15, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }

    private fun invokeIntSecond(first: Long, second: Long): Int {
      // Slot 16 holds the second (long, long) int site.
      val cached: CallSiteCache? = CallSiteCache.cells[16]
      val linked = cached ?: (try {
          CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", longLongIntType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(16, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second) as Int
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableSixth(first: Any, second: Long, third: Long): Throwable {
      // Slot 17, the sixth Throwable-returning site.
      val cached: CallSiteCache? = CallSiteCache.cells[17]
      val linked = cached ?: (try {
          CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(17, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeThrowableSeventh(first: Any, second: Long, third: Long): Throwable {
      // Slot 18, the seventh Throwable-returning site.
      val cached: CallSiteCache? = CallSiteCache.cells[18]
      val linked = cached ?: (try {
          CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", objectLongLongThrowableType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(18, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second, third) as Throwable
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
    private fun invokeIntThird(first: Long, second: Long): Int {
      // Slot 19 holds the third (long, long) int site and is the last slot bootstrapped through
      // bootstrapHandle in this group.
      val cached: CallSiteCache? = CallSiteCache.cells[19]
      val linked = cached ?: (try {
          CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "Q", longLongIntType()), null)
        } catch (t: LinkageError) {
          CallSiteCache.keep(19, null, t)
        })
      try {
        val callSite: Any? = linked.get()
        return (callSite as CallSite).target.invokeExact(first, second) as Int
      } catch (x: Throwable) {
        throw CallSiteCache.pass(x)
      }
    }
  

    // Call-site linkage helpers that look up and invoke cached method handles.
    // Members used here, declared with the class's other companion members:
    //   private fun handle2(): MethodHandle
    //   private fun type8(): MethodType
    //   private fun type9(): MethodType
    //   CallSiteCache
    private fun throwableSite17(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 20; this group is linked through handle2 with type9 for Throwable results or type8
      // for int results, and takes a nullable first argument.
      var _cache = CallSiteCache.cells[20]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(20, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(20, null, _fault)
        }
      }
      return try {
        // The slot's site is read and invoked on every call; only linking is done once per slot.
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite18(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 21, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[21]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(21, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(21, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite19(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 22, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[22]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(22, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(22, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite20(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 23, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[23]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(23, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(23, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite21(p0: Long, p1: Long): Int {
      // Slot 24, the first int site of this group, typed by type8.
      var _cache = CallSiteCache.cells[24]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(24, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(24, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        // Only two long arguments are passed, matching the int-returning shape.
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite22(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 25, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[25]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(25, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(25, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite23(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 26, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[26]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(26, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(26, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite24(p0: Long, p1: Long): Int {
      // Slot 27, int result typed by type8.
      var _cache = CallSiteCache.cells[27]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(27, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(27, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite25(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 28, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[28]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(28, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(28, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite26(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 29, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[29]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(29, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(29, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite27(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 30, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[30]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(30, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(30, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite28(p0: Long, p1: Long): Int {
      // Slot 31, int result typed by type8.
      var _cache = CallSiteCache.cells[31]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(31, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(31, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite29(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 32, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[32]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(32, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(32, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite30(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 33, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[33]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(33, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(33, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite31(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 34, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[34]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(34, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(34, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite32(p0: Long, p1: Long): Int {
      // Slot 35, int result typed by type8.
      var _cache = CallSiteCache.cells[35]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(35, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(35, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite33(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 36, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[36]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(36, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(36, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite34(p0: Long, p1: Long): Int {
      // Slot 37, int result typed by type8.
      var _cache = CallSiteCache.cells[37]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(37, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(37, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite35(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 38, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[38]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(38, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(38, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite36(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 39, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[39]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(39, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(39, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite37(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 40, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[40]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(40, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(40, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite38(p0: Long, p1: Long): Int {
      // Slot 41, int result typed by type8.
      var _cache = CallSiteCache.cells[41]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(41, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(41, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite39(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 42, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[42]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(42, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(42, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite40(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 43, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[43]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(43, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(43, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite41(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 44, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[44]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(44, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(44, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite42(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 45, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[45]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(45, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(45, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite43(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 46, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[46]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(46, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(46, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite44(p0: Long, p1: Long): Int {
      // Slot 47, int result typed by type8.
      var _cache = CallSiteCache.cells[47]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(47, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(47, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite45(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 48, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[48]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(48, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(48, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite46(p0: Long, p1: Long): Int {
      // Slot 49, int result typed by type8.
      var _cache = CallSiteCache.cells[49]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(49, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(49, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite47(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 50, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[50]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(50, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(50, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite48(p0: Long, p1: Long): Int {
      // Slot 51, int result typed by type8.
      var _cache = CallSiteCache.cells[51]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(51, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(51, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite49(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 52, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[52]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(52, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(52, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite50(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 53, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[53]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(53, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(53, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite51(p0: Long, p1: Long): Int {
      // Slot 54, int result typed by type8.
      var _cache = CallSiteCache.cells[54]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(54, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(54, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite52(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 55, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[55]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(55, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(55, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun throwableSite53(p0: Any?, p1: Long, p2: Long): Throwable {
      // Slot 56, Throwable result typed by type9.
      var _cache = CallSiteCache.cells[56]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(56, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type9()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(56, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1, p2) as Throwable
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }

    private fun intSite54(p0: Long, p1: Long): Int {
      // Slot 57, the last slot linked through handle2, int result typed by type8.
      var _cache = CallSiteCache.cells[57]
      if (_cache == null) {
        try {
          _cache = CallSiteCache.keep(57, CallSiteCache.site(this.handle2(), MethodHandles.lookup(), "Q", this.type8()), null)
        }
        catch (_fault: LinkageError) {
          _cache = CallSiteCache.keep(57, null, _fault)
        }
      }
      return try {
        val _site = _cache.get() as CallSite
        _site.target.invokeExact(p0, p1) as Int
      }
      catch (_error: Throwable) {
        throw CallSiteCache.pass(_error)
      }
    }
  

        /**
         * Two further string tables; they are lateinit and the init block below does not assign
         * them.
         */
        private lateinit var strings: Array<String?>
        private lateinit var stringCache: Array<String?>

        /**
         * Both are assigned once in the init block: decodedChunks receives the decoded chunks and
         * encodedChunks four empty slots.
         */
        private val decodedChunks: Array<String?>
        private val encodedChunks: Array<String?>

        // Decodes the string table chunk by chunk; each chunk after the first is prefixed by its length.
        init {
            // Room for four chunks, so both sources together must yield at most four.
            val decoded = arrayOfNulls<String>(4)
            var count = 0
            var strSource = ""
            var strDataLength = "".length
            // The first chunk of each source has a fixed length of 7; later chunk lengths are read
            // from the data itself.
            var chunkLength = '\u0007'.code
            // Starting at -1 makes the first increment land on 0; for later chunks the same
            // increment steps past the length character.
            var charIndex = -1
            // XOR key for the first source; the second source uses 118.
            var key = 39
            var secondSource = false

            charIndex++
            var chunk = strSource.substring(charIndex, charIndex + chunkLength)
            while (true) {
                val chunkChars = chunk.toCharArray()
                var index = 0
                do {
                    // The mask cycles with period 7 and is combined with the key; e.g. position 9
                    // gives 9 % 7 = 2, mask 112, and with key 39 that character is XORed with 39
                    // xor 112 = 87.
                    val mask = when (index % 7) {
                        0 -> 9
                        1 -> 50
                        2 -> 112
                        3 -> 36
                        4 -> 53
                        5 -> 85
                        else -> 82
                    }
                    // Decoding works in place on the copied char array; the chunk string is left
                    // untouched.
                    chunkChars[index] = (chunkChars[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chunkChars.size)

                // Each decoded chunk is interned and stored in the order it was read.
                decoded[count++] = String(chunkChars).intern()
                charIndex += chunkLength
                // When data remains, the character at the new position holds the next chunk's
                // length as its code.
                if (charIndex < strDataLength) {
                    chunkLength = strSource[charIndex].code
                } else if (secondSource) {
                    break
                } else {
                    // End of the first source: reset the position and first-chunk length and
                    // switch to the second source.
                    strSource = ""
                    strDataLength = "".length
                    chunkLength = '\u0007'.code
                    charIndex = -1
                    secondSource = true
                }

                // Recomputed after every chunk; it stays 39 until the switch and is 118
                // afterwards.
                key = if (secondSource) 118 else 39
                charIndex++
                chunk = strSource.substring(charIndex, charIndex + chunkLength)
            }
            // The decoded array is kept as it is; encodedChunks starts as four nulls.
            decodedChunks = decoded
            encodedChunks = arrayOfNulls(4)
        }

        // Each helper links the call site of its slot once, caching a linkage failure, then invokes it.
        private fun throwableSite58(value: Any?, first: Long, second: Long): Throwable {
            // Slot 58 in Linkage.cells, linked from bootstrapHandle, whose handle lives in
            // CallSiteCache slot 9, with throwableSiteType; the site itself is kept in Linkage.
            val linked = Linkage.cells.get(58) ?: try {
                Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(58, null, error)
            }
            try {
                // Calls the target with the exact (value, first, second) types and returns its
                // Throwable; any throwable raised goes through Linkage.pass before being thrown.
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite59(value: Any?, first: Long, second: Long): Throwable {
            // Slot 59, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(59) ?: try {
                Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(59, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite60(value: Any?, first: Long, second: Long): Throwable {
            // Slot 60, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(60) ?: try {
                Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(60, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite61(first: Long, second: Long): Int {
            // Slot 61, the first int site in Linkage, typed by intSiteType.
            val linked = Linkage.cells.get(61) ?: try {
                Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(61, null, error)
            }
            try {
                // Two long arguments and an int result must match intSiteType exactly for
                // invokeExact.
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite62(value: Any?, first: Long, second: Long): Throwable {
            // Slot 62, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(62) ?: try {
                Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(62, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite63(value: Any?, first: Long, second: Long): Throwable {
            // Slot 63, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(63) ?: try {
                Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(63, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite64(first: Long, second: Long): Int {
            // Slot 64, int result typed by intSiteType.
            val linked = Linkage.cells.get(64) ?: try {
                Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(64, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite65(value: Any?, first: Long, second: Long): Throwable {
            // Slot 65, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(65) ?: try {
                Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(65, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite66(value: Any?, first: Long, second: Long): Throwable {
            // Slot 66, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(66) ?: try {
                Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(66, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite67(value: Any?, first: Long, second: Long): Throwable {
            // Slot 67, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(67) ?: try {
                Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(67, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite68(value: Any?, first: Long, second: Long): Throwable {
            // Slot 68, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(68) ?: try {
                Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(68, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite69(first: Long, second: Long): Int {
            // Slot 69, int result typed by intSiteType.
            val linked = Linkage.cells.get(69) ?: try {
                Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(69, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite70(value: Any?, first: Long, second: Long): Throwable {
            // Slot 70, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(70) ?: try {
                Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(70, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite71(value: Any?, first: Long, second: Long): Throwable {
            // Slot 71, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(71) ?: try {
                Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(71, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite72(value: Any?, first: Long, second: Long): Throwable {
            // Slot 72, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(72) ?: try {
                Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(72, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite73(value: Any?, first: Long, second: Long): Throwable {
            // Slot 73, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(73) ?: try {
                Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(73, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite74(first: Long, second: Long): Int {
            // Slot 74, int result typed by intSiteType.
            val linked = Linkage.cells.get(74) ?: try {
                Linkage.keep(74, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(74, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite75(value: Any?, first: Long, second: Long): Throwable {
            // Slot 75, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(75) ?: try {
                Linkage.keep(75, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(75, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite76(value: Any?, first: Long, second: Long): Throwable {
            // Slot 76, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(76) ?: try {
                Linkage.keep(76, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(76, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite77(value: Any?, first: Long, second: Long): Throwable {
            // Slot 77, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(77) ?: try {
                Linkage.keep(77, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(77, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite78(value: Any?, first: Long, second: Long): Throwable {
            // Slot 78, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(78) ?: try {
                Linkage.keep(78, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(78, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite79(value: Any?, first: Long, second: Long): Throwable {
            // Slot 79, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(79) ?: try {
                Linkage.keep(79, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(79, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite80(first: Long, second: Long): Int {
            // Slot 80, int result typed by intSiteType.
            val linked = Linkage.cells.get(80) ?: try {
                Linkage.keep(80, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(80, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite81(value: Any?, first: Long, second: Long): Throwable {
            // Slot 81, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(81) ?: try {
                Linkage.keep(81, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(81, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite82(first: Long, second: Long): Int {
            // Slot 82, int result typed by intSiteType.
            val linked = Linkage.cells.get(82) ?: try {
                Linkage.keep(82, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(82, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite83(value: Any?, first: Long, second: Long): Throwable {
            // Slot 83, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(83) ?: try {
                Linkage.keep(83, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(83, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite84(first: Long, second: Long): Int {
            // Slot 84, int result typed by intSiteType.
            val linked = Linkage.cells.get(84) ?: try {
                Linkage.keep(84, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(84, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite85(value: Any?, first: Long, second: Long): Throwable {
            // Slot 85, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(85) ?: try {
                Linkage.keep(85, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(85, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun throwableSite86(value: Any?, first: Long, second: Long): Throwable {
            // Slot 86, Throwable result typed by throwableSiteType.
            val linked = Linkage.cells.get(86) ?: try {
                Linkage.keep(86, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", throwableSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(86, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(value, first, second) as Throwable
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }

        private fun intSite87(first: Long, second: Long): Int {
            // Slot 87, the last slot in Linkage, int result typed by intSiteType.
            val linked = Linkage.cells.get(87) ?: try {
                Linkage.keep(87, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intSiteType()), null)
            } catch (error: LinkageError) {
                Linkage.keep(87, null, error)
            }
            try {
                return (linked.get() as CallSite).target.invokeExact(first, second) as Int
            } catch (thrown: Throwable) {
                throw Linkage.pass(thrown)
            }
        }
    
  }
}
