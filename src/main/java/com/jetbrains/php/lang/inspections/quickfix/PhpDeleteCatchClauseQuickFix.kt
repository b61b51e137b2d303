/*
 * Removes one catch clause, picked by its index, from the try statement around the problem
 * element. If that clause is the only catch and there is no finally block, the whole try is
 * unwrapped instead: its body's statements are moved in front of it and the try is deleted.
 */
package com.jetbrains.php.lang.inspections.quickfix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Try
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl

class PhpDeleteCatchClauseQuickFix(
    private val toDelete: Int,
) : LocalQuickFix {
    override fun getFamilyName(): String {
        return PhpBundle.message("php.delete.catch.clause.quick.fix")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val tryStatement = PhpPsiUtil.getParentByCondition(
            descriptor.psiElement,
            Condition { e: PsiElement? -> e is Try },
        ) as? Try ?: return

        val catches = tryStatement.catchClauses
        // An index past the end, such as 2 when there are two catches, leaves the code unchanged.
        if (toDelete >= catches.size) {
            return
        }

        if (catches.size == 1 && tryStatement.finallyBlock == null) {
            // the only catch with no finally is removed, move everything from try to the parent and delete TryStatement
            val parent = tryStatement.parent ?: return
            val statement = tryStatement.statement ?: return
            // Copies the children from the body's first PSI child through the last PHP element
            // before the body's last child, placing them just before the try statement.
            parent.addRangeBefore(
                statement.firstPsiChild!!,
                PhpPsiElementImpl.findPrevPhpPsiElement(statement.lastChild)!!,
                tryStatement,
            )
            tryStatement.delete()
        } else {
            catches[toDelete].delete()
        }
    }
}
