// Stand-in for the IDE platform's WebReference: a reference from text to a web address; it resolves to no PSI element.
package com.intellij.openapi.paths;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebReference extends PsiReferenceBase<PsiElement> {
  private final String myUrl;

  public WebReference(@NotNull PsiElement element, @NotNull TextRange range, @Nullable String url) {
    super(element, range, true);
    myUrl = url;
  }

  public WebReference(@NotNull PsiElement element, @Nullable String url) {
    super(element, true);
    myUrl = url;
  }

  /** The address: the one given, else the text in the range. */
  public @NotNull String getUrl() { return myUrl != null ? myUrl : getValue(); }

  /**
   * Null here; the platform's WebReference resolves to a placeholder element.
   */
  @Override
  public @Nullable PsiElement resolve() { return null; }

  @Override
  public String toString() { return "WebReference(" + getUrl() + ")"; }
}
