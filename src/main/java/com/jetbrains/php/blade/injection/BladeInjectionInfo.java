/*
 * Describes how one kind of Blade fragment is injected as PHP: the PHP prefix and suffix wrapped
 * around it, how many Blade characters around the content are skipped, and an optional content
 * type. One factory handles directives whose parameter is in parentheses; the other handles
 * closing directives and yields an empty range. The instance registers the host range with a
 * MultiHostRegistrar, maps ranges in the injected PHP back to visible host ranges, and splices
 * edits into a content leaf.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BladeInjectionInfo {

  @NonNls
  @NotNull
  private final String myPhpPrefix;
  @NotNull
  @NonNls
  private final String myPhpSuffix;
  @Nullable
  private final IElementType myContentType;

  /**
   * The parameter's parentheses are skipped, one character on each side, so only the text between
   * them is injected.
   */
  public static BladeInjectionInfo createForDirective(@NotNull @NonNls String phpPrefix, 
                                                               @NotNull @NonNls String phpSuffix) {
    return new BladeInjectionInfo(phpPrefix, phpSuffix, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT) {
      @Override
      public int getBladePrefixLength() {
        return "(".length();
      }

      @Override
      public int getBladeSuffixLength() {
        return ")".length();
      }
    };
  }

  public static BladeInjectionInfo createForClosingDirective(@NotNull @NonNls String phpPrefix,
                                                               @NotNull @NonNls String phpSuffix) {
    // A null content type makes getRangeInsideHost return an empty range at the child's start, so
    // only prefix and suffix are injected.
    return new BladeInjectionInfo(phpPrefix, phpSuffix, null) {
      @Override
      public int getBladePrefixLength() {
        return 0;
      }

      @Override
      public int getBladeSuffixLength() {
        return 0;
      }
    };
  }

  public BladeInjectionInfo(@NotNull @NonNls String phpPrefix, @NotNull @NonNls String phpSuffix, @Nullable IElementType contentType) {
    myPhpPrefix = phpPrefix;
    myPhpSuffix = phpSuffix;
    myContentType = contentType;
  }

  @NotNull
  public String getPhpPrefix() {
    return myPhpPrefix;
  }

  @NotNull
  public String getPhpSuffix() {
    return myPhpSuffix;
  }

  public boolean isConfigurable() {
    return true;
  }

  public abstract int getBladePrefixLength();

  public abstract int getBladeSuffixLength();

  @Nullable
  public IElementType getContentType() {
    return myContentType;
  }

  @Nullable
  public String getUnmodifiablePresentableDescription() {
    return null;
  }

  @Nullable
  public TextRange convertInjectedRangeToInnerVisible(BladeTranslatableElement host,
                                                      TextRange injected,
                                                      int length,
                                                      boolean showEmptyBorderIntersections) {
    // length is the whole injected text; ranges lying wholly within the prefix or the suffix have
    // no visible part and give null.
    if (injected.getEndOffset() < getPhpPrefix().length() || injected.getStartOffset() > length - getPhpSuffix().length()) {
      return null;
    }
    // Ranges only touching a border are empty in the host, and are dropped unless the caller asks
    // for them.
    if (!showEmptyBorderIntersections &&
        (injected.getEndOffset() == getPhpPrefix().length() || injected.getStartOffset() == length - getPhpSuffix().length())) {
      return null;
    }

    int start = Math.max(injected.getStartOffset() - getPhpPrefix().length(), 0);
    // With prefix 6, suffix 1 and length 12 (content 5), injected [4,8) gives start max(-2,0)=0
    // and end min(2,5)=2, so with a Blade prefix of 1 the result is [1,3).
    int end = Math.min(injected.getEndOffset() - getPhpPrefix().length(), length - getPhpSuffix().length() - getPhpPrefix().length());

    return TextRange.create(getBladePrefixLength() + start, getBladePrefixLength() + end);
  }

  /**
   * changeRange is in the parent's coordinates; the new text is trimmed to the part overlapping
   * this leaf, old text is kept on either side, and the leaf is replaced, with nothing done when
   * there is no overlap.
   */
  public void handleContentChange(@NotNull LeafElement content, @NotNull TextRange changeRange, String newContent) {
    final int startOffsetInParent = content.getStartOffsetInParent();
    final TextRange contentRange = new TextRange(startOffsetInParent, startOffsetInParent + content.getTextLength());
    final TextRange intersection = changeRange.intersection(contentRange);
    if (intersection == null) {
      return;
    }
    if (intersection.getStartOffset() > changeRange.getStartOffset()) {
      newContent = newContent.substring(intersection.getStartOffset() - changeRange.getStartOffset());
    }
    if (intersection.getEndOffset() < changeRange.getEndOffset()) {
      // With content [10,20) and change [15,25), the intersection is [15,20), so 5 characters are
      // cut from the end of the new text, and the old text's first 5 characters are then put in
      // front.
      newContent = newContent.substring(0, newContent.length() - changeRange.getEndOffset() + intersection.getEndOffset());
    }
    final String oldContentText = content.getText();
    if (intersection.getStartOffset() > contentRange.getStartOffset()) {
      newContent = oldContentText.substring(0, intersection.getStartOffset() - contentRange.getStartOffset()) + newContent;
    }
    if (intersection.getEndOffset() < contentRange.getEndOffset()) {
      newContent = newContent + oldContentText.substring(oldContentText.length() - contentRange.getEndOffset() + intersection.getEndOffset());
    }
    content.replaceWithText(newContent);
  }

  public void register(MultiHostRegistrar registrar, BladePsiLanguageInjectionHost host, PsiElement child) {
    final TextRange rangeInsideHost = getRangeInsideHost(host, child);
    registrar.addPlace(getPhpPrefix(), getPhpSuffix(), host, rangeInsideHost);
  }

  @NotNull
  protected TextRange getRangeInsideHost(BladePsiLanguageInjectionHost host, PsiElement child) {
    // Offsets are first computed in file coordinates and then shifted to be relative to the host;
    // the clamp keeps the range from being inverted when the child is shorter than the skipped
    // Blade characters.
    int startOffset = child.getTextOffset() + getBladePrefixLength();
    int endOffset = getContentType() == null? startOffset : (child.getTextOffset() + child.getTextLength() - getBladeSuffixLength());
    endOffset = Math.max(startOffset, endOffset);
    return new TextRange(startOffset, endOffset).shiftLeft(host.getTextRange().getStartOffset());
  }

  @Override
  @NonNls
  public String toString() {
    return "BIInfo{" +
           "prefix='" + myPhpPrefix + '\'' +
           ", suffix='" + myPhpSuffix + '\'' +
           '}';
  }
}
