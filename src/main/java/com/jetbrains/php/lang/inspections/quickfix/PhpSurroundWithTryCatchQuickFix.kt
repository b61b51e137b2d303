/*
 * Wraps the statement holding the flagged element in a try/catch using PhpTryCatchSurrounder, then
 * selects the range the surrounder returns. findStatement picks the statement to wrap, and invoke
 * performs the surround and moves the caret around it. Without an editor, only the surround runs.
 */
package com.jetbrains.php.lang.inspections.quickfix

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ElseIf
import com.jetbrains.php.lang.psi.elements.PhpCase
import com.jetbrains.php.lang.psi.elements.Statement
import com.jetbrains.php.surroundWith.PhpTryCatchSurrounder

class PhpSurroundWithTryCatchQuickFix(element: PsiElement) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
    override fun getText(): String {
        return PhpBundle.message("php.surround.with.try.catch.quick.fix")
    }

    override fun getFamilyName(): String {
        return text
    }

    override fun invoke(
        project: Project,
        file: PsiFile,
        editor: Editor?,
        element: PsiElement,
        endElement: PsiElement,
    ) {
        val statement = findStatement(element)

        val caretModel = editor?.caretModel
        // The caret's line and column are saved, defaulting to 0 when there is no editor, and the
        // caret is then parked at the file start while the edit happens.
        val col = caretModel?.logicalPosition?.column ?: 0
        val line = caretModel?.logicalPosition?.line ?: 0
        caretModel?.moveToLogicalPosition(LogicalPosition(0, 0))

        val range = PhpTryCatchSurrounder().surroundElements(project, arrayOf<PsiElement>(statement))!!

        if (editor != null && caretModel != null) {
            caretModel.moveToLogicalPosition(LogicalPosition(line, col))
            // The caret ends at the start of the returned range, which is scrolled into view and
            // then selected in full.
            caretModel.moveToOffset(range.getStartOffset())
            editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
            editor.selectionModel.setSelection(range.getStartOffset(), range.getEndOffset())
        }
    }

    private fun findStatement(element: PsiElement): Statement {
        var statement: PsiElement? = PhpPsiUtil.getParentByCondition(element, false, Statement.INSTANCEOF)!!
        // An elseif branch or a case is not wrapped on its own; its parent statement, such as the
        // whole if, is wrapped instead.
        if (statement is ElseIf || statement is PhpCase) {
            statement = statement.parent
        }
        return statement as Statement
    }
}
