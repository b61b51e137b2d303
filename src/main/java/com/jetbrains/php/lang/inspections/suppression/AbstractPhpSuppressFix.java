package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInsight.daemon.impl.actions.AbstractBatchSuppressByNoInspectionCommentFix;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPhpSuppressFix extends AbstractBatchSuppressByNoInspectionCommentFix {
  public AbstractPhpSuppressFix(@NotNull String id, boolean replaceOtherSuppressionIds) {
    super(id, replaceOtherSuppressionIds);
  }

  @Override
  protected List<? extends PsiElement> getCommentsFor(@NotNull PsiElement container) {
    // Existing suppressions are looked up only among the PHPDoc comments that PhpSuppressionUtil
    // collects for the container.
    return PhpSuppressionUtil.getPhpDocComments(container);
  }

  @Override
  protected void createSuppression(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container)
    throws IncorrectOperationException {
    PsiComment suppressionComment = PhpPsiElementFactory.createFromText(project, PsiComment.class, "/** " + getSuppressionTagText() + " */");
    assert suppressionComment != null;
    // When a named element already has a doc comment, the new comment goes in front of that doc
    // comment, so the existing one stays directly above the element.
    if (container instanceof PhpNamedElement) {
      PhpDocComment docComment = ((PhpNamedElement)container).getDocComment();
      if (docComment != null) {
        container = docComment;
      }
    }

    if (container instanceof PhpFile) {
      // insert into the first child of the file, right after its own first child
      container = container.getFirstChild();
      container.addAfter(suppressionComment, container.getFirstChild());
    } else {
      PsiElement parent = container.getParent();
      if (parent instanceof PsiDirectory) {
        // PhpFile may be located in a directory
        return;
      }
      parent.addBefore(suppressionComment, container);
    }
  }

  @NotNull
  protected String getSuppressionTagText() {
    return "@noinspection " + myID;
  }
}
