// Stand-in for the IDE platform's PsiLanguageInjectionHost: an element (a string literal) whose content can hold code of another language.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();

  PsiLanguageInjectionHost updateText(@NotNull String text);

  @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper();

  /** The part of an injected range that shows in the host's text, or null to take the range as it is. */
  default @Nullable com.intellij.openapi.util.TextRange convertInjectedRangeToInnerVisible(@NotNull com.intellij.openapi.util.TextRange injected) {
    return null;
  }

  /** Visits an injected file with the pieces of hosts it is made of. */
  @FunctionalInterface
  interface InjectedPsiVisitor {
    void visit(@NotNull PsiFile injectedPsi, @NotNull java.util.List<? extends Shred> places);
  }

  /** A piece of an injected file's text that lies in one host. */
  interface Shred {
    @Nullable PsiLanguageInjectionHost getHost();

    @NotNull com.intellij.openapi.util.TextRange getRangeInsideHost();

    @NotNull com.intellij.openapi.util.TextRange getRange();

    @NotNull String getPrefix();

    @NotNull String getSuffix();

    /** Where the shred stands in the host's file; null once the host is gone. */
    default @Nullable com.intellij.openapi.util.TextRange getHostRangeMarker() {
      PsiLanguageInjectionHost host = getHost();
      return host == null || !host.isValid() ? null : getRangeInsideHost().shiftRight(host.getTextRange().getStartOffset());
    }
  }
}
