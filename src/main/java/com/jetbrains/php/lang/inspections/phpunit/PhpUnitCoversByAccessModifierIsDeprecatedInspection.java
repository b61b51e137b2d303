/*
 * Flags @covers and @uses PHPDoc tags whose reference has the member-by-visibility shape and marks
 * that reference as deprecated. For each tag, the visitor takes the first PhpDocRef child and
 * checks its token shape with isPhpUnitCoversByAccessRef. It then asks isInsidePhpUnitClass about
 * the comment's owner. A problem is registered only when that helper returns false, which happens
 * when the owner sits inside a class extending the root PHPUnit test class.
 */
package com.jetbrains.php.lang.inspections.phpunit;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.lexer.PhpDocTokenTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.phpunit.PhpUnitUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Registers problem in case of usage of @covers or @uses feature for private, protected or public members.
 */
public class PhpUnitCoversByAccessModifierIsDeprecatedInspection extends PhpInspection {

  @Override
  public @NotNull PsiElementVisitor buildVisitor(final @NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {

      @Override
      public void visitPhpDocTag(PhpDocTag tag) {
        String tagName = tag.getName();
        // Names are compared exactly, including the leading @, so a tag spelled with different
        // letter case is ignored.
        if (!("@covers".equals(tagName) || "@uses".equals(tagName))) return;

        // Only the first PhpDocRef child is examined; a tag without one is dropped by the null
        // check below.
        PhpDocRef docRef = (PhpDocRef)PhpPsiUtil.getChildByCondition(tag, PhpDocRef.class::isInstance);
        if (docRef == null || !isPhpUnitCoversByAccessRef(docRef)) return;
        // Returning on true means tags whose owner is not inside a class extending the root test
        // class are never reported.
        if (PhpUnitCoversByAccessModifierIsDeprecatedInspection.isInsidePhpUnitClass(tag)) {
          return;
        }
        holder.registerProblem(docRef, PhpBundle.message("phpunit.10.won.t.support.classname.annotations"),
                               ProblemHighlightType.LIKE_DEPRECATED);
      }
    };
  }

  /**
   * Returns {@code false} when the doc comment's owner is inside a class extending the root PHPUnit test class,
   * {@code true} otherwise.
   */
  private static boolean isInsidePhpUnitClass(PhpDocTag tag) {
    PhpDocComment docComment = (PhpDocComment)PhpPsiUtil.getParentByCondition(tag, PhpDocComment.INSTANCEOF);
    PsiElement owner = null != docComment ? docComment.getOwner() : null;
    PhpClass containingClass = (PhpClass)PhpPsiUtil.getParentByCondition(owner, false, PhpClass.INSTANCEOF);
    if (containingClass != null && PhpUnitUtil.extendsRootTestClass(containingClass)) {
      return false;
    }
    return true;
  }

  /**
   * Accepts the ref only when its DOC_STATIC token is immediately followed by a DOC_LAB token and
   * its very last child is a DOC_RAB token. Any element between DOC_STATIC and DOC_LAB makes
   * getNextSibling miss and the ref is rejected.
   */
  private static boolean isPhpUnitCoversByAccessRef(PhpDocRef e) {
    PsiElement docStatic = PhpPsiUtil.getChildOfType(e, PhpDocTokenTypes.DOC_STATIC);
    return docStatic != null &&
      PhpPsiUtil.isOfType(docStatic.getNextSibling(), PhpDocTokenTypes.DOC_LAB) &&
      PhpPsiUtil.isOfType(e.getLastChild(), PhpDocTokenTypes.DOC_RAB);
  }
}
