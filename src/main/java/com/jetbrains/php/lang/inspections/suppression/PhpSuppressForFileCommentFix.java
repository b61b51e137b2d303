package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Suppresses one tool for the whole file. The base class inserts the comment into the file's first
 * child.
 */
public class PhpSuppressForFileCommentFix extends AbstractPhpSuppressFix {

  @IntentionName
  public static final String NAME = PhpBundle.message("suppress.for.file");

  public PhpSuppressForFileCommentFix(String toolId) {
    // false keeps any other ids already listed in a suppression comment.
    super(toolId, false);
  }

  @Override
  public @NotNull String getText() {
    return NAME;
  }

  @Override
  public PsiElement getContainer(PsiElement context) {
    return context.getContainingFile();
  }
}
