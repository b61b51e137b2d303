/*
 * Base for extract-method fragments. It holds the file and the enclosing scope holder, and leaves
 * the offsets, code text and boundary statements to subclasses. Shared helpers build on those
 * offsets: a range check against the file length, a containment test, text extraction by
 * substring, and a debug string. Name suggestions default to an empty list and restoring into
 * another file defaults to null, so subclasses override these to support them.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.introduce.IntroduceTarget;
import com.jetbrains.php.codeInsight.PhpScopeHolder;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PhpExtractMethodCodeFragment implements Segment, IntroduceTarget {
  private final PsiFile myFile;
  private final PhpScopeHolder myScopeHolder;

  protected PhpExtractMethodCodeFragment(@NotNull PsiFile file, @NotNull PhpScopeHolder scopeHolder) {
    myFile = file;
    myScopeHolder = scopeHolder;
  }

  @NotNull
  public final PsiFile getFile() {
    return myFile;
  }

  @NotNull
  public final PhpScopeHolder getScopeHolder() {
    return myScopeHolder;
  }

  @Override
  public abstract int getStartOffset();

  @Override
  public abstract int getEndOffset();

  public abstract String generateCodeText();

  @Nullable
  protected String validate() {
    // Returns an error message, or null when the range is usable. For example, [10, 5] fails
    // because the end comes before the start, while [0, 120] in a 100-character file fails the
    // length check. An empty range such as [7, 7] passes.
    final int startOffset = getStartOffset();
    final int endOffset = getEndOffset();
    if (startOffset < 0 || endOffset < startOffset) {
      return "Fail to calculate text range for extracted method: [" + startOffset + ", " + endOffset + "]";
    } else {
      final int textLength = getFile().getTextLength();
      if (textLength < endOffset) {
        return "Fail to calculate text range for extracted method: [" + startOffset + ", " + endOffset + "], text length: " + textLength;
      } else {
        return null;
      }
    }
  }

  /**
   * Both ends are inclusive, so a range equal to the fragment's own range counts as contained.
   */
  public final boolean contains(@NotNull TextRange textRange) {
    return textRange.getStartOffset() >= getStartOffset() && textRange.getEndOffset() <= getEndOffset();
  }

  @NotNull
  protected final String extractText() {
    final int startOffset = getStartOffset();
    final int endOffset = getEndOffset();
    final PsiFile file = getFile();
    // The substring throws if the offsets break the bounds that validate checks.
    return file.getText().substring(startOffset, endOffset);
  }

  public abstract PsiElement getStartStatement();

  public abstract PsiElement getEndStatement();

  @Override
  public String toString() {
    return "(" + getStartOffset() + ", " + getEndOffset() + ")";
  }

  @NotNull
  public Collection<String> suggestMethodNames() {
    return Collections.emptyList();
  }

  @Nullable
  public PhpExtractMethodCodeFragment restoreFragment(@NotNull PsiFile file) {
    return null;
  }
}
