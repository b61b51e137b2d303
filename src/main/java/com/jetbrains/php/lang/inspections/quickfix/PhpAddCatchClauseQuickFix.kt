/*
 * Adds catch clauses to the try statement around the element, one for each exception class thrown
 * by the nearest call, `new` expression or `throw`. The classes come from
 * `PhpUnhandledExceptionInspection` and are ordered by `PhpTryCatchSurrounder.sortByHierarchy`.
 * They are written into a parsed dummy try statement whose catches are copied into the real one.
 * Class references are then imported, and the caret moves to the first inserted type.
 */
package com.jetbrains.php.lang.inspections.quickfix

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.inspections.probablyBug.PhpUnhandledExceptionInspection
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Catch
import com.jetbrains.php.lang.psi.elements.FunctionReference
import com.jetbrains.php.lang.psi.elements.NewExpression
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression
import com.jetbrains.php.lang.psi.elements.Try
import com.jetbrains.php.surroundWith.PhpTryCatchSurrounder

class PhpAddCatchClauseQuickFix(element: PsiElement) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
  override fun getText(): String = PhpBundle.message("add.catch.clause.quick.fix")

  override fun getFamilyName(): String = text

  override fun invoke(project: Project, file: PsiFile, editor: Editor?, element: PsiElement, endElement: PsiElement) {
    // Without an enclosing try, the fix does nothing.
    val tryStatement = PhpPsiUtil.getParentByCondition(element) { it is Try } as Try? ?: return
    val thrownRangeHolder = PhpPsiUtil.getParentByCondition(element, false,
                                                            Condition { it is FunctionReference || it is NewExpression || it is PhpThrowExpression })
    ?: return

    val exceptionClasses = with(PhpUnhandledExceptionInspection) { thrownRangeHolder.getExceptionClasses() }
    if (exceptionClasses.isEmpty()) return

    val sortedExceptionClasses = PhpTryCatchSurrounder.sortByHierarchy(exceptionClasses.toMutableList(), project)

    // Build a dummy try statement whose catch clauses are then moved into the real one
    val template = StringBuilder("try{}")
    for (exception in sortedExceptionClasses) {
      // `single()` throws unless each exception `PhpType` holds exactly one type.
      val fqn = exception.types.single()
      // For `\App\FooException`, this appends `catch(\App\FooException $e){}`.
      template.append("catch(").append(fqn).append(" \$e){}")
    }
    val statement = PhpPsiElementFactory.createStatement(project, template.toString()) as Try
    val catches = statement.catchClauses
    val insertedCatches = ArrayList<Catch>()

    val finallyBlock = tryStatement.finallyBlock
    for (c in catches) {
      // Catches go in before an existing finally block and are appended at the end otherwise; the
      // inserted copy that comes back is what gets kept.
      val insertedCatch = (if (finallyBlock != null) tryStatement.addBefore(c, finallyBlock) else tryStatement.add(c)) as Catch
      insertedCatches.add(insertedCatch)
    }

    // Imports are applied to the inserted copies, not to the dummy statement's catches.
    PhpTryCatchSurrounder.importClassReferences(tryStatement, insertedCatches)

    if (editor != null && insertedCatches.isNotEmpty()) {
      // The caret lands on the first type of the first inserted catch.
      val offset = insertedCatches.first().exceptionTypes.first().textOffset
      editor.caretModel.moveToOffset(offset)
      editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
    }
  }
}
