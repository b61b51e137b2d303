package com.jetbrains.php.lang.annotator;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rewrites a [...] entry nested in a list() destructuring as list(...), so both levels use the same
 * style.
 */
public class PhpReplaceWithListQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpReplaceWithListQuickFix(@NotNull PsiElement shortArray) {
    super(shortArray);
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("intention.family.name.replace.with", "list()");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    String text = startElement.getText();
    // The first '[' and the last ']' bound the entries, e.g. "[$a, [$b]]" gives "$a, [$b]"; nested
    // brackets are copied as they are.
    int open = text.indexOf('[');
    int close = text.lastIndexOf(']');
    // Missing brackets, or a ']' before the '[', leave the code unchanged.
    if (open < 0 || close < open) return;
    String entries = text.substring(open + 1, close);
    // The short array sits in an array value of the enclosing list(); that value is replaced with
    // the only top-level array value of a dummy list() assignment.
    PsiElement entry = startElement.getParent();
    // Only a short array directly inside an array value is replaced; any other parent leaves the
    // code as is.
    if (entry == null || entry.getNode().getElementType() != PhpElementTypes.ARRAY_VALUE) return;
    entry.replace(PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.ARRAY_VALUE,
                                                            "list(list(" + entries + ")) = $a;"));
  }
}
