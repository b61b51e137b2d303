package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.vfs.BackendVirtualFileSystemHost
import java.util.concurrent.CopyOnWriteArrayList

class GuestFileEditorManager(val session: GuestProjectSession): LifetimedService(), ClientFileEditorManager {
    private val composites = CopyOnWriteArrayList<EditorComposite>()
    @Volatile
    var selectedComposite: EditorComposite? = null

    override fun registerComposite(file: VirtualFile, providers: List<FileEditorProvider>): EditorComposite? {
        application.assertIsDispatchThread()
        val rdId = BackendVirtualFileSystemHost.getInstance(session).bindFile(file, true, true) ?: return null
        // A failing provider is logged and skipped instead of aborting the whole registration
        val backendEditorsWithProviders = providers.mapNotNull {
            runCatching {
                if (it.accept(session.project, file)) {
                    val modelCreator = BackendFileEditorModelCreator.getEP().findFirstSafe { creator ->
                        creator.accept(session, file, it)
                    } ?: return@mapNotNull null

                    return@mapNotNull FileEditorWithProvider(
                        it.createEditor(session.project, file),
                        it
                    )
                }
                null
            }.getOrLogException(logger)
        }
        if (backendEditorsWithProviders.isEmpty()) return null
        logger.info("Register composite: ${file.presentableUrl}, client: ${session.clientId}")
        val composite =  createComposite(file, backendEditorsWithProviders)
        composites.add(composite)
        BackendFileEditorHost.getInstance(session).bindComposite(rdId,  composite)
        selectedComposite = composite

        return composite
    }

    fun createComposite(file: VirtualFile, providers: List<FileEditorWithProvider>): EditorComposite {
        return BackendEditorComposite(file, providers, FileEditorManagerEx.getInstanceEx(session.project))
    }

    companion object {
        private val logger = Logger.getInstance(GuestFileEditorManager::class.java)
    }
}
