/*
 * Deletes the statements that a subclass picks in getElementsToRemove, passing the configured
 * delivery element type to each removal, then handles the doc comments of named elements. remove
 * first asks for write access to all the elements and stops if it is refused. A null list does
 * nothing.
 */
package com.jetbrains.php.lang.inspections.quickfix;

import com.intellij.codeInsight.FileModificationService;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpRemoveAllStatementsQuickFix implements LocalQuickFix {
  @IntentionFamilyName
  private final String name;
  private final IElementType delivery;

  public PhpRemoveAllStatementsQuickFix(@NotNull String name, @Nullable IElementType delivery) {
    // The field holds the localized family name built from the argument, not the raw name.
    this.name = PhpBundle.message("intention.family.name.remove", name);
    this.delivery = delivery;
  }

  @NotNull
  public final String getFamilyName() {
    return name;
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    final PsiElement element = descriptor.getPsiElement();

    remove(element);
  }

  public void remove(@Nullable final PsiElement element) {
    final List<PsiElement> conditionElements = getElementsToRemove(element);
    if (conditionElements != null) {
      if (!FileModificationService.getInstance().preparePsiElementsForWrite(conditionElements)) {
        return;
      }

      for (PsiElement psiElement : conditionElements) {
        // The doc comment is read before removal, while the element is still in the tree.
        PhpDocComment comment = psiElement instanceof PhpNamedElement ? ((PhpNamedElement)psiElement).getDocComment() : null;

        // delivery may be null, as the constructor allows.
        PhpCodeEditUtil.removeStatementWithDelivery(psiElement, delivery);

        if (comment != null) {
          updatePhpDoc(comment);
        }
      }
    }
  }

  /**
   * Subclasses can override this to edit the comment instead of deleting it.
   */
  protected void updatePhpDoc(@NotNull final PhpDocComment comment) {
    comment.delete();
  }

  @Nullable
  protected abstract List<PsiElement> getElementsToRemove(@Nullable final PsiElement element);
}
