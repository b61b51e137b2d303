/*
 * Adds a `@throws` tag for one exception type to a function's PHPDoc by filling in the hooks of
 * `PhpAddTagBaseQuickFix`. The owner and doc comment come from either a doc comment or an element
 * inside a function. The tag is parsed out of a small PHPDoc template.
 */
package com.jetbrains.php.lang.inspections.quickfix

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocThrowsTag
import com.jetbrains.php.lang.inspections.probablyBug.PhpUnhandledExceptionInspection
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Function
import com.jetbrains.php.lang.psi.resolve.types.PhpType

class PhpAddThrowsTagQuickFix(private val exception: PhpType) : PhpAddTagBaseQuickFix<Function>() {
  override fun getTagName(): String = "@throws"

  public override fun getOwner(element: PsiElement): Function = if (element is PhpDocComment) {
    element.owner as Function
  }
  else {
    // The `!!` throws if the element is not inside a function.
    PhpPsiUtil.getParentByCondition<PsiElement>(element, Function.INSTANCEOF)!! as Function
  }

  override fun getDocComment(element: PsiElement): PhpDocComment {
    return element as? PhpDocComment
           ?: with(PhpUnhandledExceptionInspection) { (PhpPsiUtil.getParentByCondition<PsiElement>(element, Function.INSTANCEOF)!! as Function).getDocCommentToAddException() }!!
  }

  public override fun getTag(project: Project, owner: Function, element: PsiElement): PsiElement {
    // The type is rendered for the owner's `use` scope, so an imported class can appear by its
    // short name.
    val typePresentation = PhpDocUtil.getTypePresentation(project, exception, PhpCodeInsightUtil.findScopeForUseOperator(owner))
    // The tag is built inside a whole doc comment so it can be parsed out as a `PhpDocThrowsTag`.
    val template = "/**\n* @throws $typePresentation\n*/"
    return PhpPsiElementFactory.createFromText(project, PhpDocThrowsTag::class.java, template)!!
  }
}
