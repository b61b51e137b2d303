// Stand-in for the IDE platform's CommentsReferenceContributor: gives the web addresses written in comments a (soft) reference each.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommentsReferenceContributor {
  private static final Pattern URL = Pattern.compile("\\b(?:https?|ftp)://[^\\s<>\"'()]+|\\bwww\\.[^\\s<>\"'()]+");

  public static final ReferenceProviderType COMMENTS_REFERENCE_PROVIDER_TYPE = new ReferenceProviderType("commentsReferenceProvider", new PsiReferenceProvider() {
    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
      List<PsiReference> references = new ArrayList<>();
      Matcher m = URL.matcher(element.getText());
      while (m.find()) references.add(new UrlReference(element, new TextRange(m.start(), m.end())));
      return references.toArray(PsiReference.EMPTY_ARRAY);
    }
  });

  private CommentsReferenceContributor() {
  }

  /** A web address in a comment; it names no PSI element, so it resolves to nothing. */
  public static final class UrlReference extends PsiReferenceBase<PsiElement> {
    UrlReference(@NotNull PsiElement element, @NotNull TextRange range) { super(element, range, true); }

    public @NotNull String getUrl() { return getValue(); }

    @Override
    public @Nullable PsiElement resolve() { return null; }
  }
}
