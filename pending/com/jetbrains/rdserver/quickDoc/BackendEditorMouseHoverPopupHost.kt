/*
 * Builds hover content for a guest's editor: an error-fix tooltip taken from the daemon highlight
 * under the cursor, and quick-documentation sessions. getQuickDocSession resolves a documentation
 * target and computes its HTML inside a blocking, cancellable coroutine. getHoverDocSession asks
 * DocumentationManager for a target PSI element and uses generateDocInfo instead. Each session
 * gets a fetchInfoByLink handler that holds the same target pointer, or the target element, file
 * and manager. Every result is wrapped by getRichText before it is returned.
 */
package com.jetbrains.rdserver.quickDoc

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl
import com.intellij.codeInsight.daemon.impl.ShowIntentionsPass
import com.intellij.codeInsight.daemon.impl.tooltips.TooltipActionProvider
import com.intellij.codeInsight.documentation.DocumentationManager
import com.intellij.lang.documentation.DocumentationTarget
import com.intellij.lang.documentation.ide.actions.targetsFromEditor
import com.intellij.lang.documentation.impl.computeDocumentationAsync
import com.intellij.model.Pointer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.ex.ProjectEx
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.rd.actions.TooltipActionId
import com.jetbrains.rd.ide.model.HoverTooltip
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.RichAttributedStringModel
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.GuestProjectSession
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.ui.intentions.BackendIntentionActionFilter
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

class BackendEditorMouseHoverPopupHost(internal val session: GuestProjectSession) : LifetimedService() {
    val project: ProjectEx = session.project

    init {
        // The closure gets this host and is started on the UI thread under serviceLifetime, so its
        // work is tied to this service's lifetime.
        serviceLifetime.launchOnUi(action = BackendEditorMouseHoverPopupHostClosure(this))
    }

    companion object {
        internal val logger: Logger = Logger.getInstance(BackendEditorMouseHoverPopupHost::class.java)
    }

    internal fun getHoverTooltip(editor: Editor, psiFile: PsiFile, offset: Int): HoverTooltip? {
        // If no highlight covers the offset, no tooltip is offered.
        val info = (DaemonCodeAnalyzer.getInstance(project) as DaemonCodeAnalyzerImpl).findHighlightByOffset(editor.document, offset, true) ?: return null
        // This may be null, so the fix match below compares against a null text.
        val tooltipAction = TooltipActionProvider.calcTooltipAction(info, editor)
        // Pick the fix whose text matches the tooltip action
        val descAction = ShowIntentionsPass.getAvailableFixes(editor, psiFile, -1, offset)
            .firstOrNull { it.action.text == tooltipAction?.text }
        val ijIntentionAction = descAction?.action
        // The highlighter is needed because its id is part of the action id that is returned.
        val highlighter = info.highlighter ?: return null
        val highlighterId = highlighter.id
        // Returns null when no fix text matched or BackendIntentionActionFilter rejects the
        // matched fix.
        if (ijIntentionAction == null || !BackendIntentionActionFilter.acceptErrorFix(ijIntentionAction)) return null
        val text = ijIntentionAction.text
        // The fix text is used twice: inside the action id with the highlighter id, and as the
        // tooltip text.
        return HoverTooltip(TooltipActionId(text, highlighterId).toActionId(), text)
    }

    internal fun getQuickDocSession(editor: Editor, editorId: TextControlId, offset: Int): QuickDocSession? {
        // Only the first target is used; with no targets there is no session.
        val target = targetsFromEditor(project, editor, offset)?.firstOrNull() ?: return null
        // The same reference is given to the blocking closure and to the link handler.
        val targetPtr = AtomicReference<Pointer<out DocumentationTarget>?>(target.createPointer())
        // This blocks the calling thread until the closure returns; a null result means no
        // session.
        val elementInfo = runBlockingCancellable(BackendEditorMouseHoverPopupHostGetQuickDocSessionInfoClosure(this, targetPtr)) ?: return null
        val session = QuickDocSession(elementInfo, editorId)
        session.fetchInfoByLink.set(handler = BackendEditorMouseHoverPopupHostGetQuickDocSessionInlinedAlsoLambda1(this, targetPtr))
        return session
    }

    internal suspend fun computeQuickDocElementInfo(scope: CoroutineScope, targetPtr: Pointer<out DocumentationTarget>): QuickDocElementInfo? {
        // If the computed documentation is null, no element info is built.
        val resultData = scope.computeDocumentationAsync(targetPtr).await() ?: return null
        return QuickDocElementInfo(getRichText(resultData.html), null, null)
    }

    internal fun getHoverDocSession(editor: Editor, psiFile: PsiFile, offset: Int): QuickDocSession? {
        val documentationManager = DocumentationManager.getInstance(project)
        val elementAtCursor = psiFile.findElementAt(offset) ?: return null
        // An element that is no longer valid ends the lookup with null.
        if (!elementAtCursor.isValid) return null
        val targetElement = documentationManager.findTargetElement(editor, offset, psiFile, elementAtCursor) ?: return null
        // Unlike the other exits that return null, a missing text control id throws
        // IllegalStateException.
        val elementId = checkNotNull(editor.getTextControlId())
        val docInfo = generateDocInfo(targetElement, elementAtCursor, documentationManager) ?: return null
        val session = QuickDocSession(docInfo, elementId)
        // The handler captures the target element, file and manager so later link requests can use
        // them.
        session.fetchInfoByLink.set(handler = BackendEditorMouseHoverPopupHostGetHoverDocSessionClosure(this, targetElement, psiFile, documentationManager))
        return session
    }

    internal fun generateDocInfo(targetElement: PsiElement, elementAtCursor: PsiElement, documentationManager: DocumentationManager): QuickDocElementInfo? {
        // Documentation text is capped at 100000 characters
        val doc = documentationManager.generateDocumentation(targetElement, elementAtCursor, true)?.let { if (it.length > 100000) it.take(100000) else it } ?: return null
        return QuickDocElementInfo(getRichText(doc), null, null)
    }

    /**
     * The whole text becomes one rich-text segment with a null second argument.
     */
    internal fun getRichText(text: String) =  RichAttributedTextModel(listOf(RichAttributedStringModel(text, null)))
}
