/*
 * Filters highlighting results for PHP files. The base template-language filter gets the HTML
 * token type and the PHP view provider class. On top of that, accept drops error-severity
 * highlights inside injectable PHP fragments unless the fragment's file carries the flag for code
 * injected in eval. Every other highlight passes.
 */
package com.jetbrains.php.codeInsight.highlighting;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoFilter;
import com.intellij.codeInsight.highlighting.TemplateLanguageErrorFilter;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.injection.PhpInjectionUtil;
import com.jetbrains.php.lang.PhpFileViewProvider;
import com.jetbrains.php.lang.PhpLanguage;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpHighlightErrorFilter extends TemplateLanguageErrorFilter implements HighlightInfoFilter {
  protected PhpHighlightErrorFilter() {
    super(TokenSet.create(PhpTokenTypes.HTML), PhpFileViewProvider.class);
  }

  @Override
  public boolean accept(@NotNull HighlightInfo highlightInfo, @Nullable PsiFile file) {
    if (file != null && file.getLanguage().is(PhpLanguage.INJECTABLE_INSTANCE) && highlightInfo.getSeverity() == HighlightSeverity.ERROR) {
      // errors in injected PHP fragments are kept only for code injected in eval
      return Boolean.TRUE.equals(file.getUserData(PhpInjectionUtil.INJECTED_IN_EVAL));
    }
    // Highlights in files that are not injectable PHP, or with any severity other than error, are
    // always kept.
    return true;
  }
}
