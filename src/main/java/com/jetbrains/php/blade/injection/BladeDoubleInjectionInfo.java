/*
 * Injects PHP for a directive whose parameter is used twice. The text inside the parentheses
 * follows the prefix, and the middle part, a copy of that same text and the suffix come after it.
 * Because the copy exists only in the suffix, convertInjectedRangeToInnerVisible maps back to host
 * text only the offsets inside the first occurrence. The setup cannot be configured and is shown
 * through its three parts.
 */
package com.jetbrains.php.blade.injection;

import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.blade.psi.BladePsiLanguageInjectionHost;
import com.jetbrains.php.blade.psi.BladeTokenTypes;
import com.jetbrains.php.blade.psi.BladeTranslatableElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BladeDoubleInjectionInfo extends BladeInjectionInfo {
  /**
   * Text placed between the injected parameter and its copy inside the suffix.
   */
  @NotNull
  private final String myMiddlePart;

  public BladeDoubleInjectionInfo(@NotNull String phpPrefix,
                                  @NotNull String phpMiddlePart,
                                  @NotNull String phpSuffix) {
    super(phpPrefix, phpSuffix, BladeTokenTypes.DIRECTIVE_PARAMETER_CONTENT);
    myMiddlePart = phpMiddlePart;
  }

  @Override
  public int getBladePrefixLength() {
    return "(".length();
  }

  @Override
  public int getBladeSuffixLength() {
    return ")".length();
  }

  @Override
  public boolean isConfigurable() {
    return false;
  }

  @Nullable
  @Override
  public String getUnmodifiablePresentableDescription() {
    // Prefix a, middle b and suffix c are shown as `("a", "b", "c")`.
    return "(\"" + getPhpPrefix() + "\", \"" + myMiddlePart + "\", \"" + getPhpSuffix() + "\")";
  }

  @Nullable
  @Override
  public TextRange convertInjectedRangeToInnerVisible(BladeTranslatableElement host,
                                                      TextRange injected,
                                                      int foldingOffset,
                                                      boolean mayBoundaryIntersections) {
    // The host length minus the one-character parentheses, e.g. 1 for `(x)`.
    final int innerTextLength = host.getTextLength() - getBladePrefixLength() - getBladeSuffixLength();
    // Injected offsets include the PHP prefix, so the visible parameter spans from the prefix
    // length to the prefix length plus innerTextLength; later offsets fall in the middle part or
    // the copy.
    if (injected.getEndOffset() < getPhpPrefix().length() ||
        injected.getStartOffset() > getPhpPrefix().length() + innerTextLength) {

      // injected range is not in inner area
      return null;
    }

    if (!mayBoundaryIntersections) {
      if (injected.getEndOffset() == getPhpPrefix().length() ||
          injected.getStartOffset() == getPhpPrefix().length() + innerTextLength) {

        // range only touches the border of the inner area
        return null;
      }
    }

    // With a prefix of 6 and innerTextLength 4, injected range [4, 8) is clamped to [0, 2) and
    // returned as [1, 3) after the opening parenthesis.
    final int rangeStartOffset = Math.max(injected.getStartOffset() - getPhpPrefix().length(), 0);
    final int rangeEndOffset = Math.min(injected.getEndOffset() - getPhpPrefix().length(),
                                        innerTextLength);
    return TextRange.create(getBladePrefixLength() + rangeStartOffset, getBladePrefixLength() + rangeEndOffset);
  }

  @Override
  public void register(MultiHostRegistrar registrar, BladePsiLanguageInjectionHost host, PsiElement child) {
    TextRange rangeInsideHost = getRangeInsideHost(host, child);
    // The suffix repeats the host text, so PHP sees the parameter twice while only the first
    // occurrence is editable host text.
    String suffix = myMiddlePart + rangeInsideHost.substring(host.getText()) + getPhpSuffix();

    registrar.addPlace(getPhpPrefix(), suffix, host, rangeInsideHost);
  }

  @NonNls
  @Override
  public String toString() {
    return "BIIInfo{prefix='" + getPhpPrefix() + "', middlePart='" + myMiddlePart + "', suffix='" + getPhpSuffix() + "\\}";
  }
}
