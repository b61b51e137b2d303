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
 * Rewrites a list(...) entry nested in a short-array destructuring as [...], so both levels use the
 * same style.
 */
public class PhpReplaceWithArrayQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  public PhpReplaceWithArrayQuickFix(@NotNull PsiElement listEntry) {
    super(listEntry);
  }

  @Override
  public @NotNull String getText() {
    return PhpBundle.message("intention.family.name.replace.with", "[]");
  }

  @Override
  public @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    String text = startElement.getText();
    // The first '(' and the last ')' bound the entries, e.g. "list($a, list($b))" gives "$a,
    // list($b)"; nested lists are copied as they are.
    int open = text.indexOf('(');
    int close = text.lastIndexOf(')');
    // No parentheses, or a ')' before the '(', leaves the entry unchanged.
    if (open < 0 || close < open) return;
    String entries = text.substring(open + 1, close);
    // The new entry is taken from a dummy assignment whose only top-level array value is the
    // rewritten list.
    PsiElement replacement = PhpPsiElementFactory.createPhpPsiFromText(project, PhpElementTypes.ARRAY_VALUE,
                                                                       "[[" + entries + "]] = $a;");
    startElement.replace(replacement);
  }
}
