/*
 * Adds a PHP choice to the new-project wizard, enabled only in IDEA Ultimate. Its step shows a
 * Composer panel and commits a web module builder when the project is set up. If Composer is
 * turned on, the builder's module setup writes composer.json in the project's parent folder from
 * the panel's require and require-dev lists. The file is then reformatted and opened in a later
 * UI-thread task.
 */
package com.jetbrains.php

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.ide.util.EditorHelper
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.ide.wizard.AbstractNewProjectWizardStep
import com.intellij.ide.wizard.LanguageNewProjectWizard
import com.intellij.ide.wizard.NewProjectWizardLanguageStep
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.WebModuleBuilder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.HorizontalAlign
import com.intellij.ui.dsl.gridLayout.VerticalAlign
import com.intellij.util.PlatformUtils
import com.jetbrains.php.composer.ComposerInitSupportAction
import java.nio.file.Files
import java.nio.file.Paths

internal class PhpNewProjectWizard : LanguageNewProjectWizard {
  override val name: String = "PHP"
  override val ordinal: Int = 700

  override fun isEnabled(context: WizardContext): Boolean =
    PlatformUtils.isIdeaUltimate()

  override fun createStep(parent: NewProjectWizardLanguageStep): Step =
    Step(parent)

  class Step(private val parent: NewProjectWizardLanguageStep) : AbstractNewProjectWizardStep(parent), PhpNewProjectWizardData {
    private val myComposerPanel = ComposerPanel(propertyGraph)
    // Delegating to the panel's property keeps the wizard data and the panel's state as one value.
    override var useComposer: Boolean by myComposerPanel.useComposerProperty

    override fun setupProject(project: Project) {
      val projectBuilder = object : WebModuleBuilder<Any?>() {
        override fun setupModule(module: Module?) {
          super.setupModule(module)
          val project = module?.project ?: return
          // A null module or project returns early, so no composer.json is written.
          if (useComposer) generateComposerProject(project, myComposerPanel.requireDevDependencies, myComposerPanel.requireDependencies)
        }
      }
      projectBuilder.name = parent.name
      // For example, path "/work" and name "demo" give the content root "/work/demo".
      projectBuilder.contentEntryPath = "${parent.path}/${parent.name}"
      projectBuilder.commit(project)
    }

    override fun setupUI(builder: Panel) {
      with(builder) {
        row {
          cell(myComposerPanel.panel)
            .horizontalAlign(HorizontalAlign.FILL)
            .verticalAlign(VerticalAlign.FILL)
        }
      }
    }
  }
}

fun generateComposerProject(
  project: Project,
  requireDevDependencies: List<ComposerDependency>,
  requireDependencies: List<ComposerDependency>,
) {
  // If no file could be created or found, there is nothing to reformat or open.
  val composerJsonFile = createComposerJsonFile(project, requireDevDependencies, requireDependencies) ?: return

  reformatAndOpenFile(project, composerJsonFile)
}

fun createComposerJsonFile(
  project: Project?,
  requireDevDependencies: List<ComposerDependency>,
  requireDependencies: List<ComposerDependency>,
): VirtualFile? {
  if (project == null) return null

  val parentFolder = ComposerInitSupportAction.getParentFolder(project) ?: return null
  // Files.createFile throws if composer.json already exists in that folder.
  val composerJsonFile = Files.createFile(Paths.get(parentFolder.path, "composer.json"))
  // Passing true refreshes the virtual file system, so the file just written to disk can be found.
  val virtualFile = VfsUtil.findFile(composerJsonFile, true) ?: return null
  VfsUtil.markDirtyAndRefresh(false, false, false, virtualFile)
  FileDocumentManager.getInstance().saveAllDocuments()

  // Empty sections are dropped before joining, so no stray comma appears. With only one require
  // entry, the saved text is "{" and a newline, followed by "require" : {"a/b" : "1.0"} and a
  // closing brace. Layout is left to the later reformat.
  val composerJsonText = sequenceOf(
    createRequireSection(requireDevDependencies, "require-dev"),
    createRequireSection(requireDependencies, "require"),
  ).filter { it.length > 0 }.joinToString(separator = ",")
  VfsUtil.saveText(virtualFile, "{\n${composerJsonText}}")
  return virtualFile
}

fun reformatAndOpenFile(project: Project, composerJsonFile: VirtualFile) {
  // The work is deferred to the UI thread, after the current setup has finished.
  ApplicationManager.getApplication().invokeLater {
    val instance = PsiManager.getInstance(project)
    val psiFile = instance.findFile(composerJsonFile)
    ReformatCodeProcessor(project, psiFile, null, false).run()
    if (psiFile != null) {
      // Opening at the file's last child places the editor inside the reformatted composer.json.
      EditorHelper.openInEditor(psiFile.lastChild, true, true)
    }
  }
}

private fun createRequireSection(dependencies: List<ComposerDependency>, sectionName: String): String {
  val section = dependencies.joinToString(", ") {
    "\"${it.name}\" : \"${it.version}\""
  }
  // An empty list gives an empty string, which the caller filters out. Two entries give "require"
  // : {"a/x" : "1.0", "b/y" : "*"}.
  return if (section.isEmpty()) section else "\"$sectionName\" : {$section}"
}
