/*
 * Reports the final `?>` of a PHP file as redundant when the file is a single PHP block that
 * starts at one opening tag and ends with that closing tag, and offers a fix that deletes the tag.
 * The visitor first checks the file's HTML view: its document may hold at most one PHP outer
 * block, apart from whitespace, an XML prolog or a shebang. It then takes the file's group
 * statement, steps into a namespace declared without braces, and walks back from the last child to
 * the last `?>`. The problem is raised only if the nearest opening tag before that point is the
 * tag at the start of the PHP block.
 */
package com.jetbrains.php.lang.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.lang.html.HTMLLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.html.HtmlFileImpl
import com.intellij.psi.xml.XmlElementType
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.annotator.PhpAnnotatorVisitor
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpFile
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.PhpNamespace
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor

class PhpRedundantClosingTagInspection : PhpInspection() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        return object : PhpElementVisitor() {
            override fun visitPhpFile(phpFile: PhpFile) {
                // A file whose HTML view is not an HtmlFileImpl is not checked.
                val psi = phpFile.viewProvider.getPsi(HTMLLanguage.INSTANCE)
                if (psi is HtmlFileImpl) {
                    val htmlFile = psi
                    var php: PsiElement? = null
                    htmlFile.document?.let { document ->
                        // The file must consist of a single PHP block, apart from whitespace, prolog and shebang
                        for (child in document.children) {
                            if (PhpPsiUtil.isOfType(child, PhpElementTypes.PHP_OUTER_TYPE)) {
                                // A second PHP outer block means PHP and markup alternate, so
                                // nothing is reported.
                                if (php != null) {
                                    return
                                }
                                php = child
                            } else if (child !is PsiWhiteSpace
                                && !PhpPsiUtil.isOfType(child, XmlElementType.XML_PROLOG)
                                && !PhpAnnotatorVisitor.isShebang(child)) {
                                return
                            }
                        }

                        // If the document holds no PHP outer block, the block may follow the
                        // document as its next sibling; if it does not, there is nothing to check.
                        if (php == null) {
                            val nextSibling: PsiElement? = document.nextSibling
                            if (nextSibling != null && PhpPsiUtil.isOfType(nextSibling, PhpElementTypes.PHP_OUTER_TYPE)) {
                                php = nextSibling
                            } else {
                                return
                            }
                        }
                        // Without a GroupStatement child of the file, nothing is reported.
                        val group = PhpPsiUtil.getChildByCondition(phpFile, GroupStatement.INSTANCEOF) as GroupStatement?
                        if (group != null) {
                            var groupStmToCheck = group
                            var ns = PhpPsiUtil.getChildByCondition(groupStmToCheck, PhpNamespace.INSTANCEOF) as PhpNamespace?
                            if (ns != null && !ns.isBraced) {
                                groupStmToCheck = PhpPsiUtil.getChildByCondition(ns, GroupStatement.INSTANCEOF)!!
                            } else {
                                ns = null
                            }
                            val lastChild = groupStmToCheck.lastChild
                            if (lastChild != null) {
                                var child = lastChild
                                // Walks backwards over siblings. A closing-tag token whose text is
                                // not exactly `?>` is passed over.
                                while (child != null) {
                                    if (PhpPsiUtil.isOfType(child, PhpTokenTypes.PHP_CLOSING_TAG)) {
                                        if ("?>" == child.text) {
                                            var lastOpeningTag: PsiElement? = null
                                            // Inside an unbraced namespace, the closing tag's
                                            // siblings stop at the namespace group, so the opening
                                            // tag is searched for before the namespace statement.
                                            if (ns != null) {
                                                lastOpeningTag = PhpPsiUtil.findPrevSiblingOfAnyType(
                                                    ns, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG
                                                )
                                            }

                                            // This search runs when no namespace was used or when
                                            // the search before the namespace found nothing; it
                                            // goes back from the closing tag through its siblings.
                                            if (lastOpeningTag == null) {
                                                lastOpeningTag = PhpPsiUtil.findPrevSiblingOfAnyType(
                                                    child, PhpTokenTypes.PHP_OPENING_TAG, PhpTokenTypes.PHP_ECHO_OPENING_TAG
                                                )
                                            }

                                            // The element at the PHP block's start offset is the
                                            // file's first opening tag. For `<?php echo 1; ?>` the
                                            // nearest opening tag before `?>` is that one and it
                                            // is a plain opening tag, so the `?>` is reported. An
                                            // echo opening tag never leads to a report.
                                            val firstOpeningTag = phpFile.findElementAt(php!!.textOffset)
                                            if (lastOpeningTag == firstOpeningTag
                                                && PhpPsiUtil.isOfType(lastOpeningTag, PhpTokenTypes.PHP_OPENING_TAG)
                                            ) {
                                                holder.registerProblem(
                                                    child,
                                                    PhpBundle.message("inspection.redundant.closing.tag.problem"),
                                                    PhpRemoveClosingTagQuickFix
                                                )
                                            }
                                            // Only the last `?>` is examined, so an earlier one is
                                            // never reported, whether or not this one is.
                                            break
                                        }
                                    }
                                    child = child.prevSibling
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A single stateless object is shared by every reported problem; applying it deletes the
     * reported closing-tag element.
     */
    internal object PhpRemoveClosingTagQuickFix : LocalQuickFix {
        override fun getFamilyName() = PhpBundle.message("inspection.redundant.closing.tag.fix.remove")
        override fun applyFix(project: Project, descriptor: ProblemDescriptor) = descriptor.psiElement.delete()
    }
}
