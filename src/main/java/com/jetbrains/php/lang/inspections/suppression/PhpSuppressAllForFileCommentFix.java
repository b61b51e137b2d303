package com.jetbrains.php.lang.inspections.suppression;

import com.intellij.codeInspection.util.IntentionName;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpBundle;

import org.jetbrains.annotations.NotNull;

public class PhpSuppressAllForFileCommentFix extends AbstractPhpSuppressFix {
  @IntentionName
  public static final String NAME = PhpBundle.message("suppress.all.for.file");

  public PhpSuppressAllForFileCommentFix() {
    // Uses the id "ALL", and true lets it replace other suppression ids already present. The
    // container is the whole file.
    super("ALL", true);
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
