/*
 * Quick fix that adds a doc comment to a PHP function, listing as @throws tags the exceptions it
 * throws without documenting them. invoke builds the comment through createDocComment and passes
 * it, with the function element, to a shared helper that attaches it. Nothing is changed when no
 * undocumented exception is found.
 */
package com.jetbrains.php.lang.inspections.probablyBug

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.inspections.phpdoc.PhpAddDocCommentFromBaseQuickFix
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocMissingThrowsInspection
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.Function

class PhpAddDocCommentWithThrowsQuickFix(containingFunction: Function) : LocalQuickFixOnPsiElement(containingFunction) {
    override fun getFamilyName(): String = PhpBundle.message("intention.family.name.add.doc.tag.with.throws.tags")

    override fun getText(): String = familyName

    override fun invoke(
        project: Project,
        file: PsiFile,
        startElement: PsiElement,
        endElement: PsiElement,
    ) {
        val doc = createDocComment() ?: return
        PhpAddDocCommentFromBaseQuickFix.addDocCommentForElement(startElement, doc)
    }

    private fun createDocComment(): PhpDocComment? {
        // startElement is the function given to the constructor. Each exception type is rendered
        // by getTypePresentation against the scope found for the function's use statements, and
        // each becomes one "* @throws" line, joined by newlines.
        val undocumentedExceptions = PhpDocMissingThrowsInspection.getAllUndocumentedExceptions(startElement as Function)
            .map { PhpDocUtil.getTypePresentation(startElement.project, it, PhpCodeInsightUtil.findScopeForUseOperator(startElement)) }
            .joinToString("\n") { "* @throws $it" }
        // An empty string means no exceptions were found, so null is returned and invoke exits
        // without editing.
        if (undocumentedExceptions.isEmpty()) {
            return null
        }
        return PhpPsiElementFactory.createPhpPsiFromText(
            startElement.project,
            PhpDocComment::class.java,
            "/**\n$undocumentedExceptions\n*/ $undocumentedExceptions"
        )
    }
}
