/*
 * Flags a class's own constructor when PhpLangUtil.isNewStyleConstructor rejects its name,
 * highlighting the name and offering PhpReplaceOldStyleConstructorWithNewStyleQuickFix. For
 * projects at language level PHP 8.0 or above, an empty visitor is returned, so nothing is
 * reported.
 */
package com.jetbrains.php.lang.inspections.codeStyle.constructor

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.config.PhpLanguageLevel
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.inspections.PhpInspection
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor

class PhpConstructorStyleInspection : PhpInspection() {

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    // The level is checked once, when the visitor is built, not again for each class.
    if (PhpLanguageLevel.current(holder.project).isAtLeast(PhpLanguageLevel.PHP800)) return PsiElementVisitor.EMPTY_VISITOR
    return object : PhpElementVisitor() {
      override fun visitPhpClass(clazz: PhpClass) {
        // Calling super first keeps the default traversal going.
        super.visitPhpClass(clazz)
        val constructor = clazz.ownConstructor
        if (constructor != null && !PhpLangUtil.isNewStyleConstructor(constructor.name)) {
          val nameIdentifier = constructor.nameIdentifier
          // A constructor without a name identifier is skipped, since the problem needs an element
          // to anchor on.
          if (nameIdentifier != null) {
            holder.registerProblem(nameIdentifier, PhpBundle.message("inspection.constructor.style"), PhpReplaceOldStyleConstructorWithNewStyleQuickFix())
          }
        }
      }
    }
  }
}
