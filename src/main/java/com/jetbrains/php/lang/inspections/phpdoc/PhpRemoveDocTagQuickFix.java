/*
 * Quick fix that deletes a PHPDoc tag, showing the tag name given at construction in its family
 * name. When applied, it takes the problem's start element as the tag and removes either that tag
 * alone or its whole enclosing doc comment.
 */
package com.jetbrains.php.lang.inspections.phpdoc;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PhpRemoveDocTagQuickFix implements LocalQuickFix {

  private final String myName;

  public PhpRemoveDocTagQuickFix(@NotNull String tagName) {
    myName = tagName;
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return PhpBundle.message("php.remove.doc.tag.quick.fix.family.name", myName);
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // The cast requires the descriptor to start at a PhpDocTag; any other start element would
    // throw ClassCastException.
    remove((PhpDocTag)descriptor.getStartElement());
  }

  public static void remove(PhpDocTag element) {
    // A tag with no enclosing PhpDocComment is left untouched.
    final PhpDocComment comment = PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF);
    if (comment == null) {
      return;
    }

    // When PhpDocUtil.hasOnlyTagWithName holds for the comment and this tag's name, the whole
    // comment is deleted instead of leaving it behind without the tag.
    if (PhpDocUtil.hasOnlyTagWithName(comment, element.getName())) {
      comment.delete();
    }
    else {
      element.delete();
    }
  }
}
