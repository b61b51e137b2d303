// Stand-in for the IDE platform regexp plug-in's RegExpReplacementUtil: replaces a piece of a regular expression in the string that holds it.
package org.intellij.lang.regexp.inspection;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;

public final class RegExpReplacementUtil {
  private RegExpReplacementUtil() {
  }

  /** Puts the text in place of the element: in the host string for an injected regexp, else in the element's own file. */
  public static void replaceInContext(@NotNull PsiElement element, @NotNull String text) {
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(element.getProject());
    PsiLanguageInjectionHost host = manager.getInjectionHost(element);
    if (host == null) {
      ElementManipulators.handleContentChange(element, text);
      return;
    }
    TextRange range = manager.injectedToHost(element, element.getTextRange()).shiftLeft(host.getTextRange().getStartOffset());
    ElementManipulators.handleContentChange(host, range, text);
  }
}
