package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;

import org.jetbrains.annotations.NotNull;

public class PhpSuppressForDocCommentFix extends AbstractPhpSuppressFix {
  @IntentionName
  public static final String NAME = PhpBundle.message("suppress.for.phpdoc.comment");

  public PhpSuppressForDocCommentFix(String toolId) {
    super(toolId, false);
  }

  @Override
  public @NotNull String getText() {
    return NAME;
  }

  @Override
  public PsiElement getContainer(PsiElement context) {
    return PhpPsiUtil.getParentByCondition(context, PhpDocComment.INSTANCEOF);
  }

  @Override
  protected void createSuppression(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container)
    throws IncorrectOperationException {
    addSuppressTagToComment(container, getSuppressionTagText());
  }

  static void addSuppressTagToComment(@NotNull PsiElement docComment, String suppressionText) {
    PhpDocTag suppressionDocTag = PhpPsiElementFactory.createPhpPsiFromText(docComment.getProject(), PhpDocTag.class,
                                                                            "/**\n* " + suppressionText + "*/\nfunction a() {}");
    // The "\n" whitespace before the parsed tag is found so it can be copied too, which puts the
    // tag on its own line. If no such whitespace is found, nothing is added.
    PsiWhiteSpace newLineBeforeDocTag = (PsiWhiteSpace)PhpPsiUtil.getPrevSiblingByCondition(suppressionDocTag, element -> element instanceof PsiWhiteSpace && element.getText().equals("\n"));
    if (newLineBeforeDocTag == null) return;

    // The copied range, from that newline up to and including the tag, is inserted ahead of the
    // comment's last child.
    docComment.addRangeBefore(newLineBeforeDocTag, suppressionDocTag, docComment.getLastChild());
  }
}
