// Stand-in for the IDE platform regexp plug-in's RegExpReplacementUtil: replaces a piece of a regular expression in the string that holds it.
package org.intellij.lang.regexp.inspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

public final class RegExpReplacementUtil {
  private RegExpReplacementUtil() {
  }

  /**
   * Puts the text in place of the element: an element of the same kind parsed from the text replaces it in its file (for an injected
   * regexp, the edit reaches the host string through the injected file's document).
   */
  public static void replaceInContext(@NotNull PsiElement element, @NotNull String text) {
    PsiFile parsed = PsiFileFactory.getInstance(element.getProject()).createFileFromText("replacement", element.getContainingFile().getLanguage(), text);
    PsiElement replacement = PsiTreeUtil.findChildOfType(parsed, element.getClass());
    if (replacement == null) throw new IllegalArgumentException("not a " + element.getClass().getSimpleName() + ": " + text);
    element.replace(replacement);
  }
}
