/*
 * Supplies action data for a backend project view selection. The factory reads the project and
 * selection from an incoming provider and wraps them in a private provider that answers data keys
 * on demand. Each lookup re-reads the selected nodes and maps them to file system items. It then
 * answers navigatables, files, PSI elements, module information, or copy, cut, paste and delete
 * providers, where the last four are given out only when the current client has file write access.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.DeleteHandler
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CustomizedDataContext
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.module.ModuleGrouper
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.actions.timestamps.BackendProjectViewSelection
import com.jetbrains.rdserver.permissions.PermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView

class BackendProjectViewDataProvider() : BackendActionDataProvider {

  /**
   * Returns null when either the project or the selection is missing, so no provider is created
   * for contexts without a project view selection.
   */
  override fun create(dataProvider: DataProvider): DataProvider? {
    val project = CommonDataKeys.PROJECT.getData(dataProvider) ?: return null
    val selection = BackendDataKeys.PROJECT_VIEW_SELECTION.getData(dataProvider) ?: return null
    return Provider(project, selection)
  }

  private class Provider(private val project: Project, private val selection: BackendProjectViewSelection) : DataProvider {
    /**
     * Nodes and items are recomputed on every call, and every key yields null when no selected
     * node is a ProjectViewNode or none of them resolves to a file system item.
     */
    override fun getData(dataId: String): Any? {
      val nodes = selection.getNodes(project)
        .filterIsInstance<ProjectViewNode<*>>()

      if (nodes.isEmpty()) return null

      val items = nodes.mapNotNull { findPsiFileSystemItem(it) }
      if (items.isEmpty()) return null
      // Built on each call, including for keys that never use it.
      val copyPaste = BackendCopyPasteDelegator(project, items.toTypedArray())

      return when {
        CommonDataKeys.NAVIGATABLE_ARRAY.`is`(dataId) -> nodes.toTypedArray()
        PlatformDataKeys.VIRTUAL_FILE_ARRAY.`is`(dataId) -> items.map { it.virtualFile }.toTypedArray()
        LangDataKeys.IDE_VIEW.`is`(dataId) -> BackendIdeView(items.toTypedArray<PsiFileSystemItem?>())
        LangDataKeys.PSI_ELEMENT_ARRAY.`is`(dataId) -> nodes
          .mapNotNull { it.value as? PsiElement }
          .toTypedArray()
        // Prefers the first selected directory and otherwise takes the containing directory of the
        // first selected file that has one; selecting only Foo.kt inside src yields src.
        LangDataKeys.PASTE_TARGET_PSI_ELEMENT.`is`(dataId) -> items.filterIsInstance<PsiDirectory>().firstOrNull()
                                                               ?: items.filterIsInstance<PsiFile>().mapNotNull { it.containingDirectory }.firstOrNull()
        PlatformDataKeys.COPY_PROVIDER.`is`(dataId) -> withCheckingPermissions(project) { copyPaste }
        PlatformDataKeys.CUT_PROVIDER.`is`(dataId) -> withCheckingPermissions(project) { copyPaste }
        PlatformDataKeys.PASTE_PROVIDER.`is`(dataId) -> withCheckingPermissions(project) { copyPaste }
        PlatformDataKeys.DELETE_ELEMENT_PROVIDER.`is`(dataId) -> withCheckingPermissions(project) { DeleteHandler.DefaultDeleteProvider() }
        // Gives a module only when the resolved items map to exactly one distinct module; items
        // spread over two modules, or in none, give null.
        PlatformCoreDataKeys.MODULE.`is`(dataId) -> items.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }.distinct().singleOrNull()
        // EXPLICIT_NULL stops other providers from supplying a module context
        LangDataKeys.MODULE_CONTEXT.`is`(dataId) ->
          nodes.singleOrNull()?.let { moduleContext(project, it.value) } ?: CustomizedDataContext.EXPLICIT_NULL
        LangDataKeys.MODULE_CONTEXT_ARRAY.`is`(dataId) -> nodes
          .mapNotNull { it.value }
          .let { moduleContexts(project, it.toTypedArray()) }
          .toTypedArray()
        // Does not depend on the selection: it builds one group per project module, each from that
        // module's file path alone.
        ModuleGroup.ARRAY_DATA_KEY.`is`(dataId) -> ModuleGrouper.instanceFor(project).allModules.map { ModuleGroup(listOf(it.moduleFilePath)) }.toTypedArray<ModuleGroup>()
        else -> null
      }
    }

    /**
     * Returns null without calling the getter when the current client lacks file write access.
     */
    private fun withCheckingPermissions(project: Project, getter: () -> Any?): Any? {
      val permissions = PermissionManager.getInstance(project)
      if (!permissions.hasFileWriteAccess(ClientId.current)) return null
      return getter()
    }

    /**
     * Tries the node value as a file system item, then the file containing a PSI element value,
     * then a PSI lookup of the node's virtual file.
     */
    private fun findPsiFileSystemItem(node: AbstractTreeNode<*>): PsiFileSystemItem? {
      (node.value as? PsiFileSystemItem)?.let { return it }
      (node.value as? PsiElement)?.let { return it.containingFile }

      val viewNode = node as? ProjectViewNode<*> ?: return null
      val file = viewNode.virtualFile ?: return null
      return PsiUtilCore.findFileSystemItem(viewNode.project, file)
    }
  }
}
