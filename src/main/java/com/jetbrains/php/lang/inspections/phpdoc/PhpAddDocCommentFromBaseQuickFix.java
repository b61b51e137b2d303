/*
 * Quick fix that copies a PHPDoc comment found among a class member's super members onto that
 * member. applyFix climbs from the reported element to the enclosing PhpClassMember and asks
 * getBaseDocComment for the first doc comment that PhpClassHierarchyUtils.processSuperMembers
 * yields. It copies that comment and hands the copy to addDocCommentForElement, which inserts it
 * before the element chosen by the PHPDoc generation action's handler. Nothing changes when no
 * super member has a doc comment.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.lang.actions.generation.PhpGeneratePhpDocBlocksAction;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies PhpDoc block from parent class.
 */
public class PhpAddDocCommentFromBaseQuickFix implements LocalQuickFix {

  /**
   * Shared instance; the class holds no per-instance state.
   */
  public static final PhpAddDocCommentFromBaseQuickFix INSTANCE = new PhpAddDocCommentFromBaseQuickFix();

  /**
   * Returns null for anything that is not a PhpClassMember, null included, and also when no
   * visited super member has a doc comment.
   */
  @Nullable
  static PhpDocComment getBaseDocComment(PsiElement element) {
    if (!(element instanceof PhpClassMember)) {
      return null;
    }
    final Ref<PhpDocComment> res = new Ref<>();
    PhpClassHierarchyUtils.processSuperMembers((PhpClassMember)element,
                                               ((classMember, subClass, baseClass) -> {
                                                 res.set(classMember.getDocComment());
                                                 // The processor stores each visited member's comment
                                                 // and keeps going only while it is null, so the walk
                                                 // stops at the first super member with a comment.
                                                 return res.isNull();
                                               }));

    return res.get();
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return PhpBundle.message("intention.family.name.copy.phpdoc.from.parent");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final PsiElement psiElement = descriptor.getPsiElement();
    // If no PhpClassMember ancestor is found, element is null, getBaseDocComment returns null, and
    // the fix does nothing.
    final PhpClassMember element = (PhpClassMember)PhpPsiUtil.getParentByCondition(psiElement, PhpClassMember.class::isInstance);
    PhpDocComment docComment = getBaseDocComment(element);

    if (docComment != null) {
      // The copy is inserted, so the base member keeps its own comment in place.
      final PsiElement copy = docComment.copy();
      assert copy instanceof PhpDocComment : "A copy of PSI element is expected to be PhpDocComment";

      addDocCommentForElement(element, (PhpDocComment)copy);
    }
  }

  /**
   * Does nothing when the handler finds no element to insert before; the text range returned by
   * the insert is discarded.
   */
  public static void addDocCommentForElement(PsiElement element, PhpDocComment docComment) {
    final PsiElement beforeElement = PhpGeneratePhpDocBlocksAction.PhpGeneratePhpDocBlocksActionHandler.getBeforeElement(element);
    if (beforeElement != null) {
      PhpCodeEditUtil.insertDocCommentBeforeAndGetTextRange(beforeElement, docComment);
    }
  }
}
