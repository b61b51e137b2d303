/*
 * Turns a detected text clone in PHP into an extracted method and replaces the clone's duplicates
 * with calls to that method. createFix maps the main and duplicate text ranges to PSI block
 * fragments and matches each duplicate against the main fragment. It offers the fix only when
 * every duplicate yields a full match in the same class with at most one output variable. applyFix
 * runs a subclass of the PHP extract-method handler on the main fragment. That handler forces
 * duplicate processing and replaces each stored match with a copy of the generated call.
 */
package com.jetbrains.clones.languagescope

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.refactoring.extractMethod.SimpleMatch
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.jetbrains.clones.structures.TextClone
import com.jetbrains.clones.structures.TextFragment
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.PhpFileType
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.PhpPsiElement
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodBlockCodeFragment
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodCodeFragment
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodDialogOptionsLogger
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodHandler
import com.jetbrains.php.refactoring.extractMethod.PhpExtractMethodSettings

/**
 * The constructor is private, so instances come only from createFix, which has already checked
 * that every duplicate produced a usable match.
 */
class PhpExtractDuplicatedMethodQuickFix private constructor(
  private val mainFragment: PhpExtractMethodBlockCodeFragment,
  private val duplicateMatches: List<SimpleMatch>) : LocalQuickFix {

  override fun getFamilyName(): String = NAME

  /**
   * Returning false keeps the refactoring out of a surrounding write action; the duplicate
   * replacement opens its own write command in processDuplicates.
   */
  override fun startInWriteAction(): Boolean = false

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // checkReadOnlyStatus returns true only when the file can be written, so nothing happens for
    // read-only files.
    if (CommonRefactoringUtil.checkReadOnlyStatus(descriptor.psiElement)) {
      val handler = PhpExtractMethodWithDuplicatesHandler(project, duplicateMatches)
      // Without an editor for the element, the fix ends silently.
      val editor = PsiEditorUtil.findEditor(descriptor.psiElement) ?: return

      handler.extractFromBlock(project, editor, mainFragment, false, false)
    }
  }

  private class PhpExtractMethodWithDuplicatesHandler(val project: Project, val duplicateMatches: List<SimpleMatch>) : PhpExtractMethodHandler(
    PhpExtractMethodDialogOptionsLogger.Context.DUPLICATE_FUNCTION_INSPECTION) {
    override fun getSettings(fragment: PhpExtractMethodCodeFragment, inputVariables: MutableSet<PhpPsiElement>, outputVariables: MutableSet<PhpPsiElement>): PhpExtractMethodSettings? {
      val application = ApplicationManager.getApplication()
      if (application.isUnitTestMode) {
        // In unit test mode, batch settings with a fixed name are used in place of asking for
        // settings.
        return getSettingsForBatchMode(project, setOf("dummy"), false, fragment, inputVariables, outputVariables)
      }

      // Keep the user's choices but always replace the known duplicates
      return super.getSettings(fragment, inputVariables, outputVariables)?.run {
        // Delegation passes every other setting through unchanged and overrides only
        // processDuplicates; a null result from super stays null.
        object : PhpExtractMethodSettings by this {
          override fun processDuplicates(): Boolean = true
        }
      }
    }

    override fun processDuplicates(functionDefinition: PsiElement, callElement: PsiElement, fragment: PhpExtractMethodCodeFragment, settings: PhpExtractMethodSettings, editor: Editor) {
      WriteCommandAction.runWriteCommandAction(project, null, null, Runnable {
        // Only the matches gathered in createFix are replaced; no new duplicate search is made
        // here.
        for(match in duplicateMatches) {
          // Each match gets its own copy of the call element, because one PSI element can sit at
          // only one place in the tree.
          replaceElements(match, callElement.copy())
        }
      })
    }
  }

  companion object {
    val NAME: String = PhpBundle.message("refactoring.extract.method.from.duplicate.code")

    fun createFix(project: Project, textClone: TextClone): PhpExtractDuplicatedMethodQuickFix? {
      // The fix is offered only when the clone's main fragment lies in a PHP file.
      if (!FileTypeRegistry.getInstance().isFileOfType(textClone.main.file, PhpFileType.INSTANCE))
        return null

      val mainFragment = toPhpExtractMethodCodeFragment(textClone.main, project) ?: return null
      val duplicateFragments = textClone.duplicates.mapNotNull { toPhpExtractMethodCodeFragment(it, project) }
      // A single duplicate that cannot be mapped aborts the fix; for example, 3 duplicates with 2
      // mapped fragments gives null.
      if (duplicateFragments.size != textClone.duplicates.size) {
        return null
      }

      val duplicateMatches = getDuplicateMatches(mainFragment, duplicateFragments)

      // Any duplicate dropped by getDuplicateMatches also cancels the fix, so it is never applied
      // to only part of the clone.
      if (duplicateMatches.size != duplicateFragments.size) {
        return null
      }

      return PhpExtractDuplicatedMethodQuickFix(mainFragment, duplicateMatches)
    }

    private fun getDuplicateMatches(mainFragment: PhpExtractMethodBlockCodeFragment,
                                    duplicateFragments: List<PhpExtractMethodBlockCodeFragment>): List<SimpleMatch> {
      val duplicatesFinder = createDuplicatesFinder(mainFragment)

      // Each match is paired with its fragment so the filters can keep matches that end at the
      // fragment's own end element and lie in the main fragment's class. They also require at most
      // one output variable in the duplicate.
      return duplicateFragments
        .map { duplicatesFinder.match(it) to it }
        .filter { it.first != null && it.first!!.endElement == it.second.endElement }
        .filter { isFromSameClass(mainFragment, it.first!!) }
        .filter { getOutputVariables(it.second).size <= 1 }
        .mapNotNull { it.first }
    }

    private fun isFromSameClass(mainFragment: PhpExtractMethodBlockCodeFragment,
                                duplicateMatch: SimpleMatch): Boolean {
      // Both lookups give null outside any class, so two fragments at file level count as the same
      // class.
      val duplicateClass = PhpPsiUtil.getParentByCondition(duplicateMatch.startElement, PhpClass.INSTANCEOF)
      val mainFragmentClass = PhpPsiUtil.getParentByCondition(mainFragment.startElement, PhpClass.INSTANCEOF)
      return duplicateClass == mainFragmentClass
    }

    private fun toPhpExtractMethodCodeFragment(textFragment: TextFragment,
                                               project: Project): PhpExtractMethodBlockCodeFragment? {
      val file = PsiManager.getInstance(project).findFile(textFragment.file) ?: return null
      val startElement = file.findElementAt(textFragment.range.startOffset)
      // The range end is exclusive, so the last character sits at endOffset - 1; for a range
      // 10..20 the element at offset 19 is taken.
      val endElement = file.findElementAt(textFragment.range.endOffset - 1)

      // Yields null when block boundaries cannot be found or when validation returns a non-null
      // result.
      return tryToDetectBlockRangeElements(file, startElement, endElement)
               ?.takeIf { validateBlockFragment(it) == null }
    }
  }
}
