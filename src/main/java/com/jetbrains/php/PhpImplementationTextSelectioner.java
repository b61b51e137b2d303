/*
 * Sets the text range shown as a PHP element's implementation. The start moves back to cover the
 * element's doc comment. The end can move forward to an enclosing assignment, or to the statement
 * that follows a doc comment containing the element.
 */
package com.jetbrains.php;

import com.intellij.codeInsight.hint.ImplementationTextSelectioner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PhpImplementationTextSelectioner implements ImplementationTextSelectioner {
  public int getTextStartOffset(@NotNull PsiElement element) {
    int start = element.getTextRange().getStartOffset();
    // Only a named element can supply a doc comment here; when one exists, the shown text begins
    // with that comment.
    if (element instanceof PhpNamedElement) {
      PhpDocComment phpDocComment = ((PhpNamedElement)element).getDocComment();
      if (phpDocComment != null) {
        start = phpDocComment.getTextRange().getStartOffset();
      }
    }
    return start;
  }

  public int getTextEndOffset(@NotNull PsiElement element) {
    PsiElement result = null;
    if (element instanceof PhpNamedElement) {
      // Searches upward for the nearest assignment expression or doc comment; unnamed elements
      // skip this search and keep their own end.
      result = PhpPsiUtil.getParentByCondition(element,
                                                        candidate -> PhpPsiUtil.isOfType(candidate, PhpElementTypes.ASSIGNMENT_EXPRESSION) ||
                                                        PhpPsiUtil.isOfType(candidate, PhpDocElementTypes.DOC_COMMENT));
    }

    // For an element inside a doc comment, the comment alone would end the range early. The range
    // is extended to the next statement when an assignment in it has a variable that resolves to
    // this very element.
    if (PhpPsiUtil.isOfType(result, PhpDocElementTypes.DOC_COMMENT)) {
      final PhpDocComment result1 = (PhpDocComment)result;
      final PsiElement psiElement = PhpPsiUtil.getNextSiblingIgnoreWhitespace(result1, true);
      if (psiElement instanceof Statement) {
        final Statement statement = (Statement)psiElement;
        final Collection<AssignmentExpression> assignmentExpression = PsiTreeUtil.findChildrenOfType(statement, AssignmentExpression.class);
        for (AssignmentExpression it : assignmentExpression) {
          PsiElement var = it.getVariable();
          if (var != null) {
            PsiReference reference = var.getReference();
            if (reference != null && element == reference.resolve()) {
              result = statement;
            }
          }
        }
      }
    }

    // Without such a match, the range ends at the assignment or doc comment that was found, or at
    // the element itself when none was found.
    return result != null ? result.getTextRange().getEndOffset() : element.getTextRange().getEndOffset();
  }
}
