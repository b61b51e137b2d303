// Stand-in for the IDE platform's CompletionUtil: maps elements of completion's copy of a file back to the original file.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletionUtil {
  private CompletionUtil() { }

  /** Put at the caret in completion's copy of the file, so that the copy parses with an identifier there. */
  public static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";
  public static final String DUMMY_IDENTIFIER_TRIMMED = DUMMY_IDENTIFIER.trim();

  /** The element at the same place in the original file when the element is in a copy; the element itself otherwise. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable T getOriginalElement(@NotNull T element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    PsiFile original = file.getOriginalFile();
    if (original == file) return element;
    PsiElement leaf = original.findElementAt(element.getTextRange().getStartOffset());
    PsiElement match = PsiTreeUtil.getParentOfType(leaf, element.getClass(), false);
    return match != null && match.getTextRange().equals(element.getTextRange()) ? (T)match : null;
  }

  /**
   * The identifier text before the offset inside the element's text: the run of characters the identifier-part pattern accepts,
   * starting at a character the start pattern accepts.
   */
  public static @NotNull String findIdentifierPrefix(@NotNull PsiElement insertedElement, int offset,
                                                     @NotNull com.intellij.patterns.ElementPattern<Character> idPart,
                                                     @NotNull com.intellij.patterns.ElementPattern<Character> idStart) {
    String text = insertedElement.getText();
    int end = offset - insertedElement.getTextRange().getStartOffset();
    if (end < 0 || end > text.length()) return "";
    int start = end;
    while (start > 0 && idPart.accepts(text.charAt(start - 1))) start--;
    while (start < end && !idStart.accepts(text.charAt(start))) start++;
    return text.substring(start, end);
  }

  public static <T extends PsiElement> @NotNull T getOriginalOrSelf(@NotNull T element) {
    T original = getOriginalElement(element);
    return original != null ? original : element;
  }
}
