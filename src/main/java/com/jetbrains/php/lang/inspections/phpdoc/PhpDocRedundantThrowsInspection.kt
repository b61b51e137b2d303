/*
 * Reports PHPDoc @throws entries naming exceptions that a function's body cannot throw, and offers
 * fixes that remove them. The visitor gathers the body's thrown exception classes into one PhpType
 * union, then tests each type in each @throws tag against it. A tag whose every type is unthrown
 * is reported as a whole; otherwise each unthrown type is reported on its own. Types matching the
 * project's unchecked-exception settings are never reported, and the options panel links to those
 * settings.
 */
package com.jetbrains.php.lang.inspections.phpdoc

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.config.PhpAnalysisConfiguration
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.inspections.PhpInspectionsUtil
import com.jetbrains.php.lang.inspections.PhpThrownExceptionsAnalyzer
import com.jetbrains.php.lang.inspections.exception.PhpExceptionAnalysisService
import com.jetbrains.php.lang.psi.PhpCodeEditUtil
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.resolve.types.PhpType
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor
import javax.swing.JComponent

class PhpDocRedundantThrowsInspection : PhpInspection() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PhpElementVisitor {
        return object : PhpElementVisitor() {

            override fun visitPhpMethod(method: Method) {
                // Abstract methods have no body to analyse, so their @throws tags are left alone.
                if (method.isAbstract) return
                visitPhpFunction(method)
            }

            override fun visitPhpFunction(function: Function) {
                val docComment = function.docComment ?: return

                val thrownExceptions = PhpExceptionAnalysisService.getThrownExceptions(function, null, null, false)
                // An ambiguous entry means the thrown set is not known exactly, so the function is
                // skipped rather than risk false reports.
                if (thrownExceptions.any { it.isAmbiguous }) return

                // The exception classes are folded into one PhpType union, so each doc type needs
                // only one convertibility check against it.
                val thrownExceptions1 = PhpThrownExceptionsAnalyzer.getExceptionClasses(
                    function, false, thrownExceptions
                ).map { it.exception }.fold(PhpType()) { acc, item -> acc.add(item) }

                for (throwsTag in getThrowsTags(docComment)) {
                    // getTagElementsByName yields plain PhpDocTag elements; only PhpDocThrowsTag
                    // ones are checked, since the remove-tag fix takes that type.
                    if (throwsTag !is PhpDocThrowsTag) continue
                    val docTypes = PhpPsiUtil.getChildren<PhpDocType>(throwsTag, PhpDocType.INSTANCEOF)

                    val notThrownDocTypes = docTypes.filter {
                        it.exceptionIsNotThrown(thrownExceptions1)
                    }

                    if (notThrownDocTypes.isNotEmpty()) {
                        // For `@throws A|B` with neither thrown, one problem "A|B" goes on the tag
                        // with the remove-tag fix; with only B unthrown, one problem goes on B
                        // with the remove-type fix.
                        if (notThrownDocTypes.size == docTypes.size) {
                            val exception = notThrownDocTypes.joinToString("|") { it.exceptionPresentableName() }
                            holder.registerProblem(
                                throwsTag as PsiElement,
                                PhpBundle.message("php.exception.is.never.thrown", exception),
                                PhpRemoveThrowsTagQuickFix(throwsTag),
                                PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX
                            )
                        } else {
                            for (notThrownDocType in notThrownDocTypes) {
                                val m = PhpBundle.message(
                                    "php.exception.is.never.thrown", notThrownDocType.exceptionPresentableName()
                                )
                                holder.registerProblem(
                                    notThrownDocType,
                                    m,
                                    PhpExceptionFromThrowsTagQuickFix(notThrownDocType), PhpDocSignatureInspection.UPDATE_PHP_DOC_QUICK_FIX
                                )
                            }
                        }
                    }
                }
            }

            private fun PhpDocType.exceptionPresentableName(): String {
                // single() needs exactly one type to remain after non-throwable parts are filtered
                // out; the name is then shortened, so \App\FooException shows as FooException.
                return this.exception.types.single().let { PhpLangUtil.toShortName(it) }
            }

            /**
             * A declared type counts as unthrown only when all three tests hold: it is not
             * unchecked by settings, it is not a supertype of Exception, Throwable or any thrown
             * class, and either nothing is thrown or it is not a subtype of the thrown union.
             */
            private fun PhpDocType.exceptionIsNotThrown(actualThrownExceptions: PhpType): Boolean {
                val declaredException = this.exception

                val instance1 = PhpIndex.getInstance(this.project)
                // Adding Exception and Throwable means broad declarations such as `@throws
                // \Exception` or `@throws \Throwable` fail the second test and are never flagged.
                val possibleThrownException = PhpType().add(PhpType.EXCEPTION).add(PhpType.THROWABLE)
                    .add(actualThrownExceptions)
                return !declaredException.isRuntime(this.project) &&
                    !declaredException.isConvertibleFrom(possibleThrownException, instance1) &&
                    (actualThrownExceptions.isEmpty() || !actualThrownExceptions.isConvertibleFrom(
                        declaredException,
                        instance1
                    ))
            }

            private fun getThrowsTags(docComment: PhpDocComment): Array<PhpDocTag> {
                return docComment.getTagElementsByName("@throws")
            }

            /**
             * Strips non-throwable parts from the doc type and folds the rest back into a single
             * PhpType.
             */
            private val PhpDocType.exception: PhpType
                get() = PhpThrownExceptionsAnalyzer.filterNonThrowable(this.type, this.project).fold(PhpType()) { acc, t -> acc.add(t) }
        }
    }

    /**
     * The panel holds no options itself; it links to the analysis tab of the project settings,
     * where the unchecked exceptions used by isRuntime are configured.
     */
    override fun createOptionsPanel(): JComponent {
        return PhpInspectionsUtil.createPanelWithSettingsLink<PhpProjectConfigurable>(
            PhpBundle.message("exception.analysis.settings.path"), PhpProjectConfigurable::class.java,
            { PhpProjectConfigurable(it) }, { it.openAnalysisTab() }
        )
    }

    companion object {
        /**
         * True when the type converts to any class listed as unchecked in the project's analysis
         * configuration; an empty list always gives false.
         */
        fun PhpType.isRuntime(project: Project): Boolean {
            val configuration = PhpAnalysisConfiguration.getInstance(project)
            val index = PhpIndex.getInstance(project)
            return configuration.uncheckedExceptions.any { PhpType().add(it).isConvertibleFrom(this, index) }
        }
    }

    private class PhpRemoveThrowsTagQuickFix(throwsTag: PhpDocThrowsTag) : LocalQuickFixAndIntentionActionOnPsiElement(throwsTag) {

        override fun getText(): String = PhpBundle.message("php.remove.throws.tag")

        override fun getFamilyName() = text

        override fun invoke(
            project: Project, file: PsiFile, editor: Editor?, throwsTag: PsiElement, element: PsiElement,
        ) {
            if (throwsTag !is PhpDocThrowsTag) return
            // The next sibling is read before the deletion so the caret has a place to land
            // afterwards.
            val next = throwsTag.nextPsiSibling
            // The range starts at the preceding non-whitespace sibling so the leading doc prefix
            // goes with the tag, unless that sibling is the comment opener, and ends at the
            // following sibling, falling back to the tag itself when it is last.
            throwsTag.parent.deleteChildRange(
                PhpPsiUtil.getPrevSiblingIgnoreWhitespace(throwsTag, true)
                    ?.takeIf { it.node.elementType != PhpDocTokenTypes.DOC_COMMENT_START } ?: throwsTag,
                throwsTag.nextSibling ?: throwsTag
            )

            // The editor is nullable, so the caret is moved only when one is present and a
            // following element was found.
            if (editor != null && next != null) {
                editor.caretModel.moveToOffset(next.textOffset)
                editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
            }
        }
    }

    private class PhpExceptionFromThrowsTagQuickFix(
        docType: PhpDocType,
    ) : LocalQuickFixAndIntentionActionOnPsiElement(docType) {
        override fun getFamilyName(): String {
            return text
        }

        override fun getText(): String {
            val element = myStartElement.element
            // Falls back to a fixed word when the element is no longer valid, so the fix text can
            // still be built.
            val exceptionName = element?.text ?: "exception"
            return PhpBundle.message("php.remove.exception.from.throws", exceptionName)
        }

        override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
            // The doc type is removed with DOC_PIPE passed as the separator token, the pipe that
            // divides types in a union such as A|B.
            PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpDocTokenTypes.DOC_PIPE)
        }
    }
}
