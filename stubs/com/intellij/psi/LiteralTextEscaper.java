// Stand-in for the IDE platform's LiteralTextEscaper: maps between a literal's source text and the value it stands for.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;

  protected LiteralTextEscaper(@NotNull T host) { myHost = host; }

  /** Appends the value of the source text in the range to outChars; false when the text is not a valid literal. */
  public abstract boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars);

  /** The offset in the host's text of the given offset in the decoded value, or -1. */
  public abstract int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost);

  public @NotNull TextRange getRelevantTextRange() { return TextRange.from(0, myHost.getTextLength()); }

  public abstract boolean isOneLine();
}
