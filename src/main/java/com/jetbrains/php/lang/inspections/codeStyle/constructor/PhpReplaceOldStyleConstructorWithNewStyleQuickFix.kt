/*
 * Turns the method behind a reported name into a constructor named __construct, and rewrites calls
 * to it. applyFix walks up from the highlighted name to the enclosing Method and passes it to
 * fixConstructor. fixConstructor collects all references before it renames the declaration, so the
 * search runs while the method still has its old name.
 */
package com.jetbrains.php.lang.inspections.codeStyle.constructor

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.search.searches.ReferencesSearch
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase
import com.jetbrains.php.lang.lexer.PhpTokenTypes
import com.jetbrains.php.lang.parser.PhpElementTypes
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.PhpPsiUtil
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.MethodReference

class PhpReplaceOldStyleConstructorWithNewStyleQuickFix : PhpQuickFixBase() {
  override fun getFamilyName(): String = PhpBundle.message("quickfix.convert.to.new.style.constructor")

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val nameElement = descriptor.psiElement
    // The result may be null, so the cast is nullable and fixConstructor ignores a null method.
    val element = PhpPsiUtil.getParentByCondition<Method>(nameElement, Method.INSTANCEOF)
    fixConstructor(project, element as Method?)
  }

  fun fixConstructor(project: Project, method: Method?) {
    val aClass = method?.containingClass
    if (method != null && aClass != null) {
      // An unnamed class has no old-style constructor to convert.
      val className: String = aClass.name ?: return
      // Only MethodReference usages are rewritten; any other kind of reference is left as it is.
      for (usage in ReferencesSearch.search(method).findAll()) {
        if (usage.element is MethodReference) {
          val methodReference = usage.element as MethodReference
          val nameNode = methodReference.nameNode
          // fix old-style constructor calls
          // $this->Foo($arg);
          // ^    ^
          // first nextSibling
          val first = methodReference.firstChild
          val nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(first, true)
          if (nameNode != null) {
            // The first IDENTIFIER token of the parsed stub is __construct, which then serves as
            // the new name token.
            nameNode.psi.replace(
              PhpPsiElementFactory.createFromText(project, PhpTokenTypes.IDENTIFIER, "function __construct(){}")
            )
            if (PhpPsiUtil.isOfType(first, PhpElementTypes.VARIABLE)) {
              // For example, $this->Foo($arg) becomes ClassName::__construct($arg). A call on
              // another receiver, such as $obj->Foo(), only gets its name changed.
              if (first.getText() == "\$this" && PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.ARROW)) {
                nextSibling?.replace(PhpPsiElementFactory.createScopeResolution(project))
                first.replace(PhpPsiElementFactory.createClassReference(project, className))
              }
            }
          }
        }
      }
      // The declaration is renamed last, after every call site has been handled.
      val nameIdentifier = method.nameIdentifier
      if (nameIdentifier != null) nameIdentifier.replace(
        PhpPsiElementFactory.createFromText(
          project,
          PhpTokenTypes.IDENTIFIER,
          "function __construct(){}"
        )
      )
    }
  }
}
