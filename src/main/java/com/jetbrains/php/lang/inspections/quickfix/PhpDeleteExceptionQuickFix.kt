/*
 * Removes one type from a multi-catch type list, chosen first by clause index and then by type
 * index within that clause. The type is deleted together with one adjacent pipe and the whitespace
 * next to that pipe, and the pipe after it is preferred. If there is no pipe on either side,
 * nothing is removed.
 */
package com.jetbrains.php.lang.inspections.quickfix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.TokenType
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.ClassReference
import com.jetbrains.php.lang.psi.elements.Try

class PhpDeleteExceptionQuickFix(
    private val clauseToDelete: Int,
    private val exceptionToDelete: Int,
) : LocalQuickFix {
    override fun getFamilyName(): String {
        return PhpBundle.message("php.delete.exception.quick.fix")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val tryStatement = PhpPsiUtil.getParentByCondition(
            descriptor.psiElement,
            Condition { e: PsiElement? -> e is Try },
        ) as? Try ?: return

        val catches = tryStatement.catchClauses
        if (clauseToDelete >= catches.size) {
            return
        }

        val c = catches[clauseToDelete]

        val caughtExceptions = c.exceptionTypes
        if (exceptionToDelete >= caughtExceptions.size) {
            return
        }

        val caughtException = caughtExceptions.toList()[exceptionToDelete] as ClassReference
        // For A | B | C with B at index 1, a following pipe exists, so B, its space, the pipe and
        // the space after it are removed, leaving A | C.
        var pipe = PhpPsiUtil.getNextSiblingIgnoreWhitespace(caughtException, true)
        if (PhpPsiUtil.isOfType(pipe, PhpTokenTypes.opBIT_OR)) {
            pipe = pipe!!
            val last = if (PhpPsiUtil.isOfType(pipe.nextSibling, TokenType.WHITE_SPACE)) pipe.nextSibling else pipe

            c.deleteChildRange(caughtException, last)
        } else {
            // The last type has no following pipe, so the pipe before it and the space before that
            // pipe are removed with it: deleting C leaves A | B.
            pipe = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(caughtException, true)
            if (PhpPsiUtil.isOfType(pipe, PhpTokenTypes.opBIT_OR)) {
                pipe = pipe!!
                val first = if (PhpPsiUtil.isOfType(pipe.prevSibling, TokenType.WHITE_SPACE)) pipe.prevSibling else pipe

                c.deleteChildRange(first, caughtException)
            }
        }
    }
}
