/*
 * Shows a modeless dialog after a failed SSH deploy, listing attached log files, text output and
 * any suggested fixes, and reports through retryResult what the user chose. Each fix button and
 * the relabelled OK button start the same background retry via retryDeployImpl and then close the
 * dialog. Cancel completes the future exceptionally. Any other close completes it with null in
 * dispose. Callers suspend in awaitRetryResult until one of these happens.
 */
package com.jetbrains.gateway.ssh.deploy.ui

import com.intellij.ide.actions.RevealFileAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.rd.util.launchLongBackground
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.NotNullFunction
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.deploy.fixes.DeployDiagnosticElement
import com.jetbrains.gateway.ssh.deploy.fixes.DeployFixAction
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.future.await
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import javax.swing.AbstractAction
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.border.EmptyBorder

@ApiStatus.Internal
public class DeployErrorReporterDialog<T>(
    @Nls headingText: String,
    data: List<DeployDiagnosticElement>,
    private val logsDir: Path,
    public val retryAction: (suspend () -> T)?
) : DialogWrapper(null, true, IdeModalityType.MODELESS) {

    private val centerPanel: JPanel
    /**
     * Completed at most once: null on plain close, CancellationException on cancel, otherwise left
     * to the background retry task launched by retryDeployImpl.
     */
    internal val retryResult = CompletableFuture<T?>()
    /**
     * Set before the dialog closes on a retry path, so dispose does not complete retryResult with
     * null ahead of the real result.
     */
    private var willComputeRetry = false
    private val extraActions: Array<out Action>

    init {
        title = GatewayBundle.message("ssh.deploy.failed")

        // One button per FixAction element. Clicking it starts the retry with that fixer and then
        // closes the dialog as if OK was pressed.
        val fixes = data.filterIsInstance<DeployDiagnosticElement.FixAction>()
        extraActions = fixes.map {
            object : AbstractAction(it.action.text) {
                override fun actionPerformed(e: ActionEvent?) {
                    retryDeployImpl(fixer = it.action)
                    close(OK_EXIT_CODE)
                }
            }
        }.toTypedArray()

        val files = data.filterIsInstance<DeployDiagnosticElement.AttachedFile>()
        val texts = data.filterIsInstance<DeployDiagnosticElement.TextOutput>()

        val filesList = JBList(files)
        val area = JTextArea()
        area.text = texts.joinToString("\n", transform = DeployErrorReporterDialogFormatTextOutput)
        area.isEditable = false
        area.lineWrap = true
        area.border = EmptyBorder(3, 3, 3, 3)
        val fileTypeManager = FileTypeManager.getInstance()

        val cell = SimpleColoredComponent()
        // The single SimpleColoredComponent is reused for every row, so clear() must run first or
        // fragments from earlier rows would pile up.
        filesList.installCellRenderer(NotNullFunction { file: DeployDiagnosticElement.AttachedFile ->
            cell.clear()
            cell.append(file.fileName)
            val fileTypeByFileName = fileTypeManager.getFileTypeByFileName(file.fileName)
            cell.icon = fileTypeByFileName.icon
            cell
        })

        val leftTopPanel = panel {
            row(GatewayBundle.message("ssh.deploy.error.dialog.attached.files")) {
                link(GatewayBundle.message("ssh.deploy.error.dialog.open.folder")) {
                    RevealFileAction.openDirectory(logsDir)
                }
            }
        }
        val leftPanel = BorderLayoutPanel().withMinimumWidth(JBUI.scale(200))
        leftPanel.addToCenter(JBScrollPane(filesList))
        leftPanel.addToTop(leftTopPanel)

        centerPanel = BorderLayoutPanel(5, 5).also {
            it.addToCenter(JBScrollPane(area))
            it.addToLeft(leftPanel)
            // The heading is escaped so any markup characters in it show literally, while the html
            // wrapper lets the label wrap.
            it.addToTop(JBLabel("<html>${StringUtil.escapeXmlEntities(headingText)}</html>").setAllowAutoWrapping(true))
        }

        // Without a retry action the Retry button stays disabled. Clearing DEFAULT_ACTION stops it
        // from being the default button, so pressing Enter does not trigger a retry.
        myOKAction.isEnabled = retryAction != null
        myOKAction.putValue(Action.NAME, GatewayBundle.message("ssh.deploy.retry"))
        myOKAction.putValue(DEFAULT_ACTION, null)

        init()
    }

    override fun dispose() {
        super.dispose()
        // On cancel, retryResult is already completed exceptionally, so complete(null) here has no
        // effect.
        if (!willComputeRetry) {
            retryResult.complete(null)
        }
    }

    override fun getInitialSize(): Dimension {
        // Falls back to 800x600, scaled for the display, when no size is stored.
        return super.getInitialSize() ?: JBUI.size(800, 600)
    }

    override fun createActions(): Array<Action> {
        // Fix buttons are placed before the standard buttons.
        return arrayOf(*extraActions, *super.createActions())
    }

    override fun doCancelAction() {
        retryResult.completeExceptionally(CancellationException())
        super.doCancelAction()
    }

    override fun doOKAction() {
        retryDeployImpl()
        super.doOKAction()
    }

    private fun retryDeployImpl(fixer: DeployFixAction? = null) {
        // Must be set before the dialog closes and dispose runs.
        willComputeRetry = true

        @Suppress("UnstableApiUsage")
        Lifetime.Eternal.launchLongBackground(action = DeployErrorReporterDialogFixAndRetry(this, fixer))
    }

    public suspend fun awaitRetryResult(): T? = retryResult.await()

    override fun createCenterPanel(): JComponent {
        return centerPanel
    }

    public companion object {
        internal val logger = Logger.getInstance(DeployErrorReporterDialog::class.java)
    }
}
