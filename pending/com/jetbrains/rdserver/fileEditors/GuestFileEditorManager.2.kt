package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.GuestProjectSession
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("UnstableApiUsage")
class GuestFileEditorManager() : LifetimedService(), ClientFileEditorManager {

    companion object {
        @JvmStatic
        internal lateinit var logger: Logger

        private lateinit var encodedStrings: Array<String>
    }

    private lateinit var session: GuestProjectSession

    /**
     * Copy-on-write lets the lookups iterate without locking while composites are removed.
     */
    private lateinit var composites: CopyOnWriteArrayList<EditorComposite>

    @Volatile
    internal var selectedComposite: EditorComposite? = null

    override fun getSelectedEditorWithProvider(file: VirtualFile): FileEditorWithProvider? {
        val composite = getComposite(file)
        if (composite == null) return null

        return composite.selectedWithProvider
    }

    override fun getSelectedEditor(): FileEditor? {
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
     * The result always has at most one editor.
     */
    override fun getSelectedEditors(): List<FileEditor> {
        val selectedEditor = getSelectedEditor()
        if (selectedEditor == null) return emptyList()

        return listOf(selectedEditor)
    }

    override fun getSelectedTextEditor(): Editor? {
        return (getSelectedEditor() as? TextEditor)?.editor
    }

    override fun getEditors(file: VirtualFile): List<FileEditor> {
        return getEditorsWithProviders(file).map(FileEditorWithProvider::getFileEditor)
    }

    override fun getComposite(file: VirtualFile): EditorComposite? {
        // The selected composite wins over any other composite for the same file, even one earlier
        // in the list.
        if (selectedComposite?.file == file) {
            return selectedComposite
        }

        return getAllComposites(file).firstOrNull()
    }

    override fun getComposite(editor: FileEditor): EditorComposite? {
        // The volatile field is read once so that the null check and later use see the same
        // composite.
        val currentComposite = selectedComposite
        // The cheap file comparison runs before the scan of all editors.
        if (currentComposite != null && currentComposite.file == editor.file) {
            if (currentComposite.allEditors.contains(editor)) {
                return currentComposite
            }
        }

        return composites.firstOrNull { it.allEditors.contains(editor) }
    }

    override fun getAllComposites(file: VirtualFile): List<EditorComposite> {
        return composites.filter { it.file == file }
    }

    override fun getAllComposites(): List<EditorComposite> {
        // This returns a snapshot, so later removals do not change the returned list.
        return composites.toList()
    }

    override fun getEditorsWithProviders(file: VirtualFile): List<FileEditorWithProvider> {
        return getAllComposites(file).flatMap { it.allEditorsWithProviders }
    }

    override fun removeComposite(composite: EditorComposite) {
        logger.info(
            decodeString(1503372900 + (-9503).toChar().code, 1503503970 - (-9392).toChar().code, 107208182132666L.toInt()) +
                composite.file.presentableUrl +
                decodeString(1503372900 + (-9504).toChar().code, 1503503970 - (-11645).toChar().code, 107208182132666L.toInt()) +
                session.clientId
        )
        // Selection is cleared before the list removal and disposal, so the selection getters
        // never hand out a composite that is being disposed.
        if (composite == selectedComposite) {
            selectedComposite = null
        }
        composites.remove(composite)

        // Disposal comes last, after the composite can no longer be found through the list or the
        // selection.
        Disposer.dispose(composite)
    }

    override fun getSelectedFile(): VirtualFile? {
        return selectedComposite?.file
    }

    override fun getSelectedFiles(): List<VirtualFile> {
        return getSelectedFile()?.let { listOf(it) } ?: emptyList()
    }

    override fun setSelectedEditor(file: VirtualFile, providerId: String) {
        // A file with no composite is silently ignored.
        getComposite(file)?.setSelectedEditor(providerId)
    }
}
